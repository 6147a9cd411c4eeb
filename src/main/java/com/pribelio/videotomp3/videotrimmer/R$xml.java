package com.pribelio.videotomp3.videotrimmer;

public final class R$xml {
  private R$xml() {}
}
