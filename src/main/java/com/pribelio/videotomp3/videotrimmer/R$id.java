package com.pribelio.videotomp3.videotrimmer;

public final class R$id {
  /**
   * This is a compile-time constant, so callers get the value inlined when they compile.
   */
  public static final int mintegral = 2131296688;

  private R$id() {}
}
