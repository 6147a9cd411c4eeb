package com.pribelio.videotomp3.videotrimmer.studio.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.videotomp3.videotrimmer.model.MediaItem;

/**
 * Row holder for one media entry. item is reassigned on every bind, so click handlers read
 * whichever item the recycled row shows at click time.
 */
public class StudioItemMediaViewHolder extends RecyclerView.ViewHolder {
    ImageView thumb, play;
    TextView name, duration, size;
    View view, share, options;
    MediaItem item;

    StudioItemMediaViewHolder(View view) {
        super(view);
        this.view = view;
        thumb = this.view.findViewById(2131296932);
        play = this.view.findViewById(2131296929);
        name = this.view.findViewById(2131296927);
        duration = this.view.findViewById(2131296926);
        size = this.view.findViewById(2131296931);
        share = this.view.findViewById(2131296930);
        options = this.view.findViewById(2131296928);
    }
}
