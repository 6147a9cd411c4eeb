/*
 * Shows the albums as RecyclerView rows and reports a tapped row's album and position to the
 * listener given at construction. The adapter holds the caller's list, not a copy, so the caller
 * owns its contents and must tell the adapter when it changes. Each bind fills a row from its
 * Album's name, item count and selectedCount.
 */
package com.pribelio.videotomp3.videotrimmer.choosemedia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.model.Album;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;

import java.util.List;

/**
 * One row per album: the newest video's thumbnail, the album name, its video count and how many of
 * its videos are selected.
 */
public class ChooseAlbumAdapter extends RecyclerView.Adapter<ChooseAlbumAdapter.AlbumViewHolder> {
    private final Context mContext;
    private final List<Album> mAlbums;
    private final AlbumClickListener listener;

    public ChooseAlbumAdapter(Context context, List<Album> albums, AlbumClickListener listener) {
        this.mContext = context;
        this.mAlbums = albums;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // supplies layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_choose_album, parent, false);
        AlbumViewHolder holder = new AlbumViewHolder(view);
        // The click listener is set once per holder, and the position is read only at click time
        // because a recycled holder later shows other albums.
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            // NO_POSITION comes back while the row is being removed or a layout is pending, so
            // such a tap is dropped rather than indexing the list.
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onAlbumItemClicked(mAlbums.get(position), position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        Album album = mAlbums.get(position);
        int count = album.getItems().size();
        holder.name.setText(album.getName());
        holder.count.setText(mContext.getString(R.string.browse_album_count, count));
        holder.selected.setText(mContext.getString(R.string.browse_album_selected, album.selectedCount));
        // The selected line is hidden when no video of the album is selected, so a count of 0 is
        // never shown.
        holder.selected.setVisibility(album.selectedCount > 0 ? View.VISIBLE : View.GONE);
        // An empty album gets no thumbnail load, since it has no item to take a path from.
        if (count > 0) {
            FormatUtils.loadThumbnail(mContext, album.getItems().get(0).getPath(), holder.thumb);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever asked to bind.
        return mAlbums == null ? 0 : mAlbums.size();
    }

    public interface AlbumClickListener {
        void onAlbumItemClicked(Album album, int position);
    }

    static class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView name, count, selected;

        AlbumViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.choose_album_thumb);
            name = view.findViewById(R.id.choose_album_name);
            count = view.findViewById(R.id.choose_album_count);
            selected = view.findViewById(R.id.choose_album_selected);
        }
    }
}
