package com.pribelio.videotomp3.videotrimmer;

public final class R$attr {
  private R$attr() {}
}
