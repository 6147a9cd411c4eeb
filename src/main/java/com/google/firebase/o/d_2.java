/*
 * Static helper that wraps a Runnable in a new Thread, returned unstarted.
 */
package com.google.firebase.o;

/**
 * Makes the threads for c_2's factory.
 */
final class d_2 {
  private d_2() {}

  static Thread access$3500(Runnable r) {
    return new Thread(r);
  }
}
