package com.pribelio.videotomp3.videotrimmer;

public final class R$mipmap {
  private R$mipmap() {}
}
