package com.pribelio.videotomp3.videotrimmer;

public final class R$styleable {
  /**
   * Five attribute ids, in ascending order.
   */
  public static final int[] attributes = new int[] { 
      0x7f03024d, 0x7f030259, 0x7f0302a7, 0x7f0302aa, 
      0x7f0302ab };
  private R$styleable() {}
}
