/*
 * Maps each model string prefixed with audiothumb: to an AudioCoverFetcher for the rest of the
 * string, and keys Glide's caches by the full model string.
 */
package com.pribelio.videotomp3.videotrimmer.glide;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class AudioThumbLoader implements ModelLoader<String, InputStream> {

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull String model, int width, int height, @NonNull com.bumptech.glide.load.Options options) {
        // For example, audiothumb:/sdcard/a.mp3 gives the path /sdcard/a.mp3. Width and height are
        // not used.
        return new LoadData<>(new ObjectKey(model), new AudioCoverFetcher(model.replace("audiothumb:", "")));
    }

    @Override
    public boolean handles(@NonNull String model) {
        return model.startsWith("audiothumb:");
    }


}
