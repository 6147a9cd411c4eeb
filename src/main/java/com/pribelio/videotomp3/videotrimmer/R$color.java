package com.pribelio.videotomp3.videotrimmer;

public final class R$color {
  private R$color() {}
}
