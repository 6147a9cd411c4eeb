/*
 * Maps each model string prefixed with videothumb: to a VideoThumbFetcher for the rest of the
 * string, and uses the full model string as the cache key.
 */
package com.pribelio.videotomp3.videotrimmer.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

public class VideoThumbLoader implements ModelLoader<String, Bitmap> {

    @Nullable
    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull String model, int width, int height, @NonNull com.bumptech.glide.load.Options options) {
        // For example, videothumb:/sdcard/v.mp4 gives the path /sdcard/v.mp4. Width and height are
        // ignored.
        return new LoadData<>(new ObjectKey(model), new VideoThumbFetcher(model.replace("videothumb:", "")));
    }

    @Override
    public boolean handles(@NonNull String model) {
        return model.startsWith("videothumb:");
    }


}
