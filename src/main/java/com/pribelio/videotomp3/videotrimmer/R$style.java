package com.pribelio.videotomp3.videotrimmer;

public final class R$style {
  private R$style() {}
}
