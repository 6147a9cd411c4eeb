/*
 * Builds a list of media items on a background thread in one of three modes, chosen by MediaType.
 * It can take one album's videos with date header rows inserted, or all videos or all MP3s under
 * the app's root folders, newest first. The listener gets onMediaPreload before the work and
 * onMediaLoaded with the list afterwards, on the UI thread, unless the task was cancelled. Album
 * items whose path is a key of existingItems come back marked as selected, so an earlier selection
 * survives a reload.
 */
package com.pribelio.videotomp3.videotrimmer.loader;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.pribelio.videotomp3.videotrimmer.config.AppPreferences;
import com.pribelio.videotomp3.videotrimmer.model.Album;
import com.pribelio.videotomp3.videotrimmer.model.MediaItem;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MediaLoader extends AsyncTask<Album,  Void, List<MediaItem>> {

    private WeakReference<Context> context;
    private MediaLoadListener listener;
    private MediaType type;
    /**
     * May be null; only its keys are read, to match item paths.
     */
    private Map<String, MediaItem> existingItems;

    public MediaLoader(Context context, MediaLoadListener listener, @Nullable Map<String, MediaItem> existingItems, MediaType type) {
        this.context = new WeakReference<>(context);
        this.existingItems = existingItems;
        this.listener = listener;
        this.type = type;
    }

    @Override
    protected List<MediaItem> doInBackground(Album... params) {
        switch (type) {
            case VIDEOS_FROM_ALBUMS:
                // With no album, or a null one, the result is an empty list and no header.
                if (params.length > 0 && params[0] != null) {
                    Album rootAlbum = params[0];
                    List<MediaItem> result = new ArrayList<>();
                    MediaItem lastHeader = new MediaItem();
                    lastHeader.isHeader = true;
                    // The album must hold at least one item; get(0) on an empty list throws.
                    lastHeader.setDate(rootAlbum.getItems().get(0).getDate());

                    result.add(lastHeader);

                    // Integer division by 86400 puts dates into buckets; a header starts the list
                    // and opens the first bucket.
                    long lastDay = lastHeader.getDate() / 86400;

                    for (MediaItem item : rootAlbum.getItems()) {
                        // Items whose path is a key in existingItems come back marked as selected.
                        if (existingItems != null && existingItems.containsKey(item.getPath())) {
                            item.setSelected(true);
                        }

                        long currentDay = item.getDate() / 86400;
                        // A header is added only when an item's bucket is lower than the last one.
                        // Example: lastDay 2 and an item dated 100000 gives currentDay 1, so a
                        // header is added and lastDay becomes 1. An item in a higher bucket gets
                        // no header.
                        if ((lastDay - currentDay) > 0) {
                            MediaItem header = new MediaItem();
                            header.isHeader = true;
                            header.setDate(item.getDate());

                            result.add(header);
                            result.add(item);

                            lastDay = header.getDate() / 86400;
                        } else {
                            result.add(item);
                        }
                    }

                    // Headers and items are sorted together using the user's saved sort order, so
                    // the final order follows that comparator rather than the order of insertion.
                    Collections.sort(result, new MediaItem.SortComparator(AppPreferences.getInstance().getSortOrder()));
                    return result;
                } else {
                    return new ArrayList<>();
                }
            case VIDEOS_FROM_PATH:
                List<MediaItem> result = MediaScanner.loadVideos(context.get(), FileUtils.getVideoRootPath());
                Collections.sort(result, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {
                        // Larger dates come first, so the newest item leads the list.
                        return (int) (o2.getDate() - o1.getDate());
                    }
                });
                return result;

            case MP3_FROM_PATH:
                List<MediaItem> mp3s = MediaScanner.loadMp3s(context.get(), FileUtils.getAudioRootPath());
                Collections.sort(mp3s, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {
                        return (int) (o2.getDate() - o1.getDate());
                    }
                });
                return mp3s;
            default:
                return new ArrayList<>();
        }
    }

    @Override
    protected void onPostExecute(List<MediaItem> result) {
        super.onPostExecute(result);
        if (listener != null && !isCancelled())
            listener.onMediaLoaded(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null)
            listener.onMediaPreload();
    }

    public enum MediaType {
        VIDEOS_FROM_ALBUMS,
        VIDEOS_FROM_PATH,
        MP3_FROM_PATH
    }

    public interface MediaLoadListener {

        void onMediaPreload();

        void onMediaLoaded(List<MediaItem> items);
    }
}
