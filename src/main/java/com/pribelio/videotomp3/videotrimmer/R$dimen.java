package com.pribelio.videotomp3.videotrimmer;

public final class R$dimen {
  private R$dimen() {}
}
