/*
 * Glide app module that registers the audio-cover and video-thumbnail loaders for string models.
 */
package com.pribelio.videotomp3.videotrimmer.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

/**
 * Glide config
 */
public class MyAppGlideModule extends AppGlideModule{
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // prepend places these loaders ahead of Glide's own String loaders. Each loader's
        // handles() checks for its prefix, so a string without audiothumb: or videothumb: falls
        // through to the default loaders.
        registry.prepend(String.class, Bitmap.class, new VideoThumbLoaderFactory());
        registry.prepend(String.class, InputStream.class, new AudioThumbLoaderFactory());

    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        super.applyOptions(context, builder);
    }
}
