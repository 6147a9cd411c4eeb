/*
 * Holds one media row's views, each found once by id in the inflated layout, together with the
 * MediaItem bound to the row. StudioMediaAdapter fills these fields on each bind.
 */
package com.pribelio.videotomp3.videotrimmer.studio.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.model.MediaItem;

public class StudioItemMediaViewHolder extends RecyclerView.ViewHolder {
    ImageView thumb, play;
    TextView name, duration, size;
    View view, share, options;
    /**
     * Set again by the adapter on every bind, so it changes when the holder is reused for another
     * row; the click listeners read it at click time.
     */
    MediaItem item;

    StudioItemMediaViewHolder(View view) {
        super(view);
        this.view = view;
        thumb = this.view.findViewById(R.id.studio_item_thumb);
        play = this.view.findViewById(R.id.studio_item_play);
        name = this.view.findViewById(R.id.studio_item_name);
        duration = this.view.findViewById(R.id.studio_item_duration);
        size = this.view.findViewById(R.id.studio_item_size);
        share = this.view.findViewById(R.id.studio_item_share);
        options = this.view.findViewById(R.id.studio_item_options);
    }
}
