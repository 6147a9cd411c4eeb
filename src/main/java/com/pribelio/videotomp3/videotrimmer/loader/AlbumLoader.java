/*
 * Loads the device's video albums on a background thread and hands them to the listener as a list.
 * onAlbumPreload is called on the UI thread before the query runs, and onAlbumsLoaded after it
 * finishes. excludeMp4 is passed unchanged to MediaScanner.loadAlbums.
 */
package com.pribelio.videotomp3.videotrimmer.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.pribelio.videotomp3.videotrimmer.model.Album;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AlbumLoader extends AsyncTask<Void, Void, List<Album>> {

    /**
     * Only a weak reference is held, so get() can return null if the context has been collected;
     * that value goes straight to MediaScanner.
     */
    private WeakReference<Context> context;
    private AlbumLoadListener listener;
    private boolean excludeMp4;

    public AlbumLoader(Context context, AlbumLoadListener listener, boolean excludeMp4) {
        this.context = new WeakReference<>(context);
        this.listener = listener;
        this.excludeMp4 = excludeMp4;
    }

    @Override
    protected List<Album> doInBackground(Void... params) {
        return new ArrayList<>(MediaScanner.loadAlbums(context.get(), excludeMp4).values());
    }

    @Override
    protected void onPostExecute(List<Album> result) {
        super.onPostExecute(result);
        if (listener != null)
            listener.onAlbumsLoaded(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null)
            listener.onAlbumPreload();
    }

    public interface AlbumLoadListener {

        void onAlbumPreload();

        void onAlbumsLoaded(List<Album> albums);
    }
}
