package com.pribelio.videotomp3.videotrimmer;

public final class R$animator {
  private R$animator() {}
}
