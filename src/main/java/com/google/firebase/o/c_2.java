/*
 * Exposes one shared ThreadFactory whose newThread passes each runnable to a static d_2 method
 * that returns the thread.
 */
package com.google.firebase.o;

import java.util.concurrent.ThreadFactory;

final class c_2 implements ThreadFactory {
  private static final c_2 a = new c_2();

  private c_2() {}

  /** Return an instance of this factory */
  public static ThreadFactory a() {
    return a;
  }

  @Override
  public Thread newThread(Runnable r) {
    return d_2.access$3500(r);
  }
}
