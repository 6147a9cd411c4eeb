package com.pribelio.videotomp3.videotrimmer;

public final class R$interpolator {
  private R$interpolator() {}
}
