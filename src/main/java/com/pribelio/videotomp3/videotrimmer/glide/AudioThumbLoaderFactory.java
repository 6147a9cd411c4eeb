/*
 * Factory that Glide calls to get the AudioThumbLoader for String-to-InputStream loads; each build
 * call returns a new loader.
 */
package com.pribelio.videotomp3.videotrimmer.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class AudioThumbLoaderFactory implements ModelLoaderFactory<String, InputStream> {
    @NonNull
    @Override
    public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
        // multiFactory is not used, because the loader delegates to no other loader.
        return new AudioThumbLoader();
    }

    @Override
    public void teardown() {
        // Nothing to release: each loader built here holds no state.
    }
}
