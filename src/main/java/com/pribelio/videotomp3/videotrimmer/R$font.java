package com.pribelio.videotomp3.videotrimmer;

public final class R$font {
  private R$font() {}
}
