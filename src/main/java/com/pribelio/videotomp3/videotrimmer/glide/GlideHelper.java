package com.pribelio.videotomp3.videotrimmer.glide;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Helper to load glide for more access
 */
public final class GlideHelper {

    /**
     * The cast succeeds only if Glide creates AppRequestManager instances; otherwise it throws
     * ClassCastException.
     */
    @NonNull
    public static AppRequestManager getGlide(@NonNull Context context) {
        return (AppRequestManager) com.bumptech.glide.Glide.with(context);
    }
}
