/*
 * Opens a popup menu of per-row options, anchored on the row's options view. The chosen entry goes
 * to OptionsMenuListener, which uses this object's adapter and holder fields to start a delete or
 * a rename.
 */
package com.pribelio.videotomp3.videotrimmer.studio.adapters;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.pribelio.videotomp3.videotrimmer.R;

class OptionsClickListener implements View.OnClickListener {
    final StudioMediaAdapter adapter;
    final StudioItemMediaViewHolder holder;

    OptionsClickListener(StudioMediaAdapter adapter, StudioItemMediaViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popupMenu = new PopupMenu(adapter.mContext, holder.options);
        popupMenu.inflate(R.menu.menu_studio_item_options);
        popupMenu.setOnMenuItemClickListener(new OptionsMenuListener(this));
        popupMenu.show();
    }
}
