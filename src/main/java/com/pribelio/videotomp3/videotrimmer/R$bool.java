package com.pribelio.videotomp3.videotrimmer;

public final class R$bool {
  private R$bool() {}
}
