package com.pribelio.videotomp3.videotrimmer;

public final class R$anim {
  private R$anim() {}
}
