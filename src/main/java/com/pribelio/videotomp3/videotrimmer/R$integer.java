package com.pribelio.videotomp3.videotrimmer;

public final class R$integer {
  private R$integer() {}
}
