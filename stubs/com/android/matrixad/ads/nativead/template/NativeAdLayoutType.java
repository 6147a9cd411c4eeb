// Stand-in for the matrixad ad SDK's native template types (com.android.matrixad).
package com.android.matrixad.ads.nativead.template;

public enum NativeAdLayoutType {
    SMALL_NATIVE_1,
    BIG_NATIVE_1,
    BIG_NATIVE_4,
    BIG_NATIVE_6
}
