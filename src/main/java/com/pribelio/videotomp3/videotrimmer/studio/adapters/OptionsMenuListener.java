/*
 * Sends a popup menu choice for one row to the adapter's delete or rename dialog. The row's item
 * and position are read from the holder kept by the OptionsClickListener that built this listener.
 */
package com.pribelio.videotomp3.videotrimmer.studio.adapters;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.pribelio.videotomp3.videotrimmer.R;

class OptionsMenuListener implements PopupMenu.OnMenuItemClickListener {
    final OptionsClickListener clickListener;

    OptionsMenuListener(OptionsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.studio_action_delete:
                clickListener.adapter.showDeleteDialog(clickListener.holder.item);
                break;
            case R.id.studio_action_rename:
                clickListener.adapter.showRenameDialog(clickListener.holder.item, clickListener.holder.getAdapterPosition());
                break;
        }
        // Returns true for every id, unknown ones included, so every click counts as handled.
        return true;
    }
}
