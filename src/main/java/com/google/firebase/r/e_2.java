/*
 * Returns the current Kotlin runtime version as text, or null when the Kotlin classes fail to
 * load.
 */
package com.google.firebase.r;

import androidx.annotation.Nullable;

import kotlin.KotlinVersion;

public final class e_2 {

  @Nullable
  public static String a() {
    try {
      return KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError ignored) {
      // Kotlin is not on the classpath.
      return null;
    }
  }
}
