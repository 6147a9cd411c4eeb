package com.pribelio.videotomp3.videotrimmer;

public final class R$drawable {
  private R$drawable() {}
}
