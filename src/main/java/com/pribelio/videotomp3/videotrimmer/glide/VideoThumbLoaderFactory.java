/*
 * Factory that Glide calls to get the VideoThumbLoader for String-to-Bitmap loads; each build call
 * returns a new loader.
 */
package com.pribelio.videotomp3.videotrimmer.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class VideoThumbLoaderFactory implements ModelLoaderFactory<String, Bitmap> {

    @NonNull
    @Override
    public ModelLoader<String, Bitmap> build(@NonNull MultiModelLoaderFactory multiFactory) {
        // multiFactory is not used, because the loader delegates to no other loader.
        return new VideoThumbLoader();
    }

    @Override
    public void teardown() {
        // Nothing to release: each loader built here holds no state.
    }
}
