/*
 * Glide data fetcher that reads the picture embedded in an audio file at a local path and passes
 * it to Glide as an in-memory stream for decoding. AudioThumbLoader creates one fetcher per load,
 * with the path already stripped of its prefix. All the work runs synchronously inside loadData,
 * so cleanup and cancel have nothing to do.
 */
package com.pribelio.videotomp3.videotrimmer.glide;

import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.pribelio.videotomp3.videotrimmer.utils.AppLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import lombok.SneakyThrows;

/**
 * Load audio cover
 */
public class AudioCoverFetcher implements DataFetcher<InputStream>  {
    private final String path;

    public AudioCoverFetcher(String path) {
        this.path = path;
    }

    @SneakyThrows
    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
            byte[] bytes = mediaMetadataRetriever.getEmbeddedPicture();
            // getEmbeddedPicture returns null when the file carries no picture, and that case is
            // reported as a load failure.
            if (bytes != null) {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
                callback.onDataReady(inputStream);
            } else {
                AppLog.log("AudioCoverFetcher can't not load " + path);
                callback.onLoadFailed(new IllegalArgumentException("No found"));
            }
        } finally {
            mediaMetadataRetriever.release();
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
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public com.bumptech.glide.load.DataSource getDataSource() {
        return com.bumptech.glide.load.DataSource.LOCAL;
    }
}
