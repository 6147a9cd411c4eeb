package com.pribelio.videotomp3.videotrimmer;

public final class R$layout {
  private R$layout() {}
}
