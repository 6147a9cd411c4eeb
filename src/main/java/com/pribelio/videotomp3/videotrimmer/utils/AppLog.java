/*
 * Writes every message under the single TAG: debug and trace at debug level, trace with the
 * throwable's stack, and log at info level.
 */
package com.pribelio.videotomp3.videotrimmer.utils;

import android.util.Log;

/**
 * The app's log lines, all under one tag.
 */
public class AppLog {

    private static final String TAG = "VideoToMp3";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void trace(String message, Throwable throwable) {
        Log.d(TAG, message, throwable);
    }
}
