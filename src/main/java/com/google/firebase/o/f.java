/*
 * Declares a per-namespace lookup returning one of four enum constants, each carrying integer code
 * 0 to 3.
 */
package com.google.firebase.o;

import androidx.annotation.NonNull;

public interface f {

  enum a {
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int b;

    a(int i) {
      b = i;
    }

    public int c() {
      return b;
    }
  }

  @NonNull
  a a(@NonNull String namespace);
}
