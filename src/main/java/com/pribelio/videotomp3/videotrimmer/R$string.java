package com.pribelio.videotomp3.videotrimmer;

public final class R$string {
  private R$string() {}
}
