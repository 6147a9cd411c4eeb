/*
 * Glide data fetcher that builds a thumbnail bitmap for a local video path. It tries the platform
 * thumbnail first and FileUtils.loadVideoThumb second, then hands the bitmap to Glide with no
 * decode step. All the work runs synchronously in loadData, so cleanup and cancel are empty.
 */
package com.pribelio.videotomp3.videotrimmer.glide;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;

public class VideoThumbFetcher implements DataFetcher<Bitmap> {
    private final String path;

    /**
     * Package-private, so fetchers are built inside this package, as VideoThumbLoader does.
     */
    VideoThumbFetcher(String path) {
        this.path = path;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
        // MINI_KIND asks for the smaller platform thumbnail, and null means the platform could not
        // produce one.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            // load thumb with ffmepg if can't not from system
            bitmap = FileUtils.loadVideoThumb(path);
        }
        if (bitmap != null) {
            callback.onDataReady(bitmap);
        } else {
            // Reached only when both sources return null.
            callback.onLoadFailed(new IllegalArgumentException("FFmpeg canot load thumb of " + path));
        }

    }

    @Override
    public void cleanup() {

    }

    @Override
    public void cancel() {

    }

    @NonNull
    @Override
    public Class<Bitmap> getDataClass() {
        return Bitmap.class;
    }

    @NonNull
    @Override
    public com.bumptech.glide.load.DataSource getDataSource() {
        return com.bumptech.glide.load.DataSource.LOCAL;
    }
}
