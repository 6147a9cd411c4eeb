/*
 * Lists one album's videos, with header rows mixed in, and lets the user tap them in single or
 * multi mode. The full list given at construction stays in mAllItems, and mItems is what is shown:
 * at first the same list, later the result of getFilter. Every bind, click and view type uses
 * positions in mItems. In multi mode a tap flips the MediaItem's selected flag in place and then
 * calls the listener, which keeps selectedCount current for the limit check.
 */
package com.pribelio.videotomp3.videotrimmer.choosemedia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.config.AppPreferences;
import com.pribelio.videotomp3.videotrimmer.model.MediaItem;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An album's videos under date headers, as list rows (view mode 1) or grid cells (view mode 2).
 * In multi mode a tap selects or unselects a video, up to MAX_SELECTED in total.
 */
public class ChooseVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * View types: the two video layouts and the date header, which has no click listener.
     */
    private static final int TYPE_LIST = 1;
    private static final int TYPE_GRID = 2;
    private static final int TYPE_HEADER = 3;
    /**
     * The limit is checked against selectedCount, which covers all albums, not only the rows of
     * this adapter.
     */
    private static final int MAX_SELECTED = 10;

    private final Context mContext;
    private final List<MediaItem> mAllItems;
    /**
     * Replaced by publishResults; never edited in place.
     */
    private List<MediaItem> mItems;
    private final VideoClickListener listener;
    private final boolean isSingleMode;

    /**
     * How many videos are selected across all albums. ChooseActivity keeps it up to date.
     */
    public int selectedCount;

    public ChooseVideoAdapter(Context context, List<MediaItem> items, VideoClickListener listener, boolean isSingleMode) {
        this.mContext = context;
        this.mAllItems = items;
        this.mItems = items;
        this.listener = listener;
        this.isSingleMode = isSingleMode;
    }

    @Override
    public int getItemViewType(int position) {
        if (mItems.get(position).isHeader) {
            return TYPE_HEADER;
        }
        // The mode is read from the preferences on each call, so rows take a new view mode only
        // once they are rebound, and holders of the old type are not reused for them.
        return AppPreferences.getInstance().getViewMode() == 2 ? TYPE_GRID : TYPE_LIST;
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.item_choose_video_header, parent, false));
        }
        int layout = viewType == TYPE_GRID ? R.layout.item_choose_video_grid : R.layout.item_choose_video_list;
        VideoViewHolder holder = new VideoViewHolder(inflater.inflate(layout, parent, false));
        // The position is looked up when the tap happens, because the holder is recycled and the
        // list may have been filtered since it was bound.
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onVideoClicked(mItems.get(position), position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MediaItem item = mItems.get(position);
        if (holder instanceof HeaderViewHolder) {
            // Dates are kept in seconds.
            ((HeaderViewHolder) holder).date.setText(FormatUtils.formatDate(item.getDate() * 1000));
            return;
        }
        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        // The null checks matter only in grid cells, which lack these views.
        if (videoHolder.name != null) {
            videoHolder.name.setText(item.getName());
        }
        if (videoHolder.size != null) {
            videoHolder.size.setText(FormatUtils.formatFileSize(item.getSize()));
        }
        videoHolder.duration.setText(FormatUtils.formatDuration(item.getDuration()));
        videoHolder.check.setVisibility(isSingleMode ? View.GONE : View.VISIBLE);
        // The check state is set on every bind, because a recycled holder still shows the state of
        // the row it held before.
        videoHolder.check.setChecked(item.isSelected());
        FormatUtils.loadThumbnail(mContext, item.getPath(), videoHolder.thumb);
    }

    /**
     * In single mode a tap only reports the item. In multi mode it flips the selection first, and a
     * tap that would select one video more than MAX_SELECTED is refused.
     */
    private void onVideoClicked(MediaItem item, int position) {
        if (!isSingleMode) {
            // Only selecting is limited: with selectedCount at 10, tapping an unselected video
            // shows the toast and changes nothing, while tapping a selected one still unselects
            // it. This method never changes selectedCount itself.
            if (!item.isSelected() && selectedCount >= MAX_SELECTED) {
                Toast.makeText(mContext, R.string.browse_max_selected, Toast.LENGTH_SHORT).show();
                return;
            }
            item.setSelected(!item.isSelected());
            // Rebinds just this row so its checkbox shows the new state.
            notifyItemChanged(position);
        }
        if (listener != null) {
            // The listener always runs after the flip, so it sees the new selected state; in
            // single mode it receives the item unchanged.
            listener.onVideoItemClick(item);
        }
    }

    /**
     * Keeps the videos whose name contains the query, ignoring case, each under its date header.
     * Headers of days with no match are left out. An empty query shows everything.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<MediaItem> result = new ArrayList<>();
                // The query is trimmed and lower-cased in the default locale, the same way each
                // name is, so "  Cat " matches "my CAT clip".
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                if (query.isEmpty()) {
                    // With an empty query a new list holding every item is shown, headers
                    // included.
                    result.addAll(mAllItems);
                } else {
                    // The last header seen waits here; it is added just before the first match of
                    // its day and then cleared, so it appears once. For [H1, a, b, H2, c] and
                    // query "b", the result is [H1, b].
                    MediaItem header = null;
                    for (MediaItem item : mAllItems) {
                        if (item.isHeader) {
                            // Items with a null name never match.
                            header = item;
                        } else if (item.getName() != null
                                && item.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                            if (header != null) {
                                result.add(header);
                                header = null;
                            }
                            result.add(item);
                        }
                    }
                }
                // Filter runs performFiltering on a worker thread and publishResults on the main
                // thread, so the adapter's list changes only on the main thread.
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Every position may have changed, so the whole list is refreshed rather than
                // single rows.
                mItems = (List<MediaItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface VideoClickListener {
        void onVideoItemClick(MediaItem mediaItem);
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView date;

        HeaderViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.choose_header_date);
        }
    }

    /**
     * Grid cells have no name or size view, so those two are null there.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView name, duration, size;
        CheckBox check;

        /**
         * findViewById returns null for the name and size views in the grid layout, which
         * onBindViewHolder checks for.
         */
        VideoViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.choose_video_thumb);
            name = view.findViewById(R.id.choose_video_name);
            duration = view.findViewById(R.id.choose_video_duration);
            size = view.findViewById(R.id.choose_video_size);
            check = view.findViewById(R.id.choose_video_check);
        }
    }
}
