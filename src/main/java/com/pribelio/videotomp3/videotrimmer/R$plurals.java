package com.pribelio.videotomp3.videotrimmer;

public final class R$plurals {
  private R$plurals() {}
}
