/*
 * Shows media files in a RecyclerView with one native ad row mixed in. notifyDataChanged copies
 * the caller's MediaItem list into mRecyclerItems and adds the NativeAdView itself once the ad has
 * loaded. View types, holder creation and binding all come from that mixed list. Share, click,
 * delete and rename go to a MediaItemListener, and the adapter changes its rows only when the
 * listener reports that the file operation succeeded.
 */
package com.pribelio.videotomp3.videotrimmer.studio.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.matrixad.AdListener;
import com.android.matrixad.ads.nativead.NativeAdView;
import com.android.matrixad.ads.nativead.template.NativeAdViewBuilder;
import com.android.matrixad.ads.nativead.template.NativeAdLayoutType;
import com.android.matrixad.utils.AdUnitUtils;
import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.config.AdUnitIds;
import com.pribelio.videotomp3.videotrimmer.glide.GlideHelper;
import com.pribelio.videotomp3.videotrimmer.model.MediaItem;
import com.pribelio.videotomp3.videotrimmer.ui.dialog.ConfirmDialog;
import com.pribelio.videotomp3.videotrimmer.ui.dialog.RenameDialog;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class StudioMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_TYPE = 1;
    private static final int AD_TYPE = 2;
    /**
     * This is the caller's own list object, so a confirmed delete removes the item from the
     * caller's list as well.
     */
    private final List<MediaItem> mMediaItems;
    Context mContext;
    /**
     * Holds the rows as shown: MediaItem entries and at most one NativeAdView. getItemCount and
     * getItemViewType index into this list, not into mMediaItems.
     */
    private final ArrayList<Object> mRecyclerItems = new ArrayList<>();
    /**
     * May be null. In that case rows get no share, options or click listeners, so the dialogs
     * cannot be opened from a row.
     */
    private MediaItemListener listener;
    private NativeAdView adMatrix;

    public StudioMediaAdapter(Context mContext, List<MediaItem> items, MediaItemListener listener) {
        this.mContext = mContext;
        this.mMediaItems = items;
        this.listener = listener;
        // initAdMatrix must run first so that notifyDataChanged sees a non-null adMatrix. No ad
        // row is added here unless isAdLoaded already reports true.
        initAdMatrix();
        notifyDataChanged();
    }

    /**
     * Fills one media row's text, play badge, listeners and thumbnail. Listeners are set again on
     * each bind because holders are reused. The anonymous listeners read itemHolder.item when
     * clicked, so they act on the holder's current item.
     */
    private void buildItemHolder(RecyclerView.ViewHolder holder, int position) {
        StudioItemMediaViewHolder itemHolder = (StudioItemMediaViewHolder) holder;
        itemHolder.item = (MediaItem) mRecyclerItems.get(position);
        itemHolder.name.setText(itemHolder.item.getName());
        itemHolder.duration.setText(FormatUtils.formatDuration(itemHolder.item.getDuration()));
        itemHolder.size.setText(FormatUtils.formatFileSize(itemHolder.item.getSize()));
        itemHolder.play.setVisibility(itemHolder.item.isAudio() ? View.GONE : View.VISIBLE);
        if (listener != null) {
            itemHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShareClicked(itemHolder.item);
                }
            });
            itemHolder.options.setOnClickListener(new OptionsClickListener(this, itemHolder));
            itemHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(itemHolder.item);
                }
            });
        }
        String prefix = "videothumb:";
        int placeholder = R.drawable.ic_video_placeholder;
        if (itemHolder.item.isAudio()) {
            // The check is case-sensitive: a path ending in ".AAC" gets the generic audio icon.
            if (itemHolder.item.getPath().endsWith(".aac")) {
                placeholder = R.drawable.ic_audio_aac;
            } else {
                placeholder = R.drawable.ic_audio_other;
            }
            prefix = "audiothumb:";
        }
        Drawable placeholderDrawable = ContextCompat.getDrawable(mContext, placeholder);
        GlideHelper.getGlide(mContext).load(prefix + itemHolder.item.getPath()).placeholder(placeholderDrawable).into(itemHolder.thumb);
    }

    /**
     * Ad units are read from AdUnitIds. After each load, onAdLoaded rebuilds the list so the ad
     * row is inserted.
     */
    private void initAdMatrix() {
        adMatrix = new NativeAdView(mContext);
        adMatrix.setAdUnits(AdUnitUtils.parse(AdUnitIds.get(AdUnitIds.STUDIO_NATIVE)));
        NativeAdViewBuilder config = NativeAdViewBuilder.create(mContext, NativeAdLayoutType.SMALL_NATIVE_1);
        config.setHeightDp(72);
        config.setPadding(10, 2, 16, 2);
        config.setTitleTextSize(16);
        config.setBackgroundColor(R.color.studio_ad_background);
        config.setTextColor(R.color.studio_ad_text);
        config.setButtonTextSize(14);
        adMatrix.setNativeContentView(config.build());
        // With a 45-second auto-refresh, the full rebuild in onAdLoaded repeats on that interval,
        // rebinding the rows and requesting their thumbnails again.
        adMatrix.setAutoRefreshInSecond(45);
        adMatrix.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                notifyDataChanged();
            }
        });
        adMatrix.loadAd();
    }

    /**
     * The item is removed and the rows are rebuilt only when the listener returns true; on false a
     * toast is shown and the list stays as it is. listener is used without a null check, but rows
     * reach this method only through OptionsClickListener, which is attached only when listener is
     * non-null.
     */
    final void showDeleteDialog(final MediaItem item) {
        ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.setTitle(mContext.getString(R.string.title_delete_studio_file));
        dialog.setMessage(mContext.getString(R.string.message_delete_cannot_undo));
        dialog.setDialogEventListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                if (!listener.onItemDeleteConfirmed(item)) {
                    Toast.makeText(mContext, "Problem with deleting file", Toast.LENGTH_SHORT).show();
                } else {
                    mMediaItems.remove(item);
                    // A full rebuild places the ad row again. For example, deleting the only item
                    // leaves no rows at all, ad included.
                    notifyDataChanged();
                }
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * position is the adapter position, which counts the ad row. A rejected name keeps the dialog
     * open and shakes it so another name can be typed.
     */
    final void showRenameDialog(final MediaItem item, final int position) {
        RenameDialog dialog = new RenameDialog(mContext, item);
        dialog.setItem(item);
        dialog.setListener(new RenameDialog.RenameDialogListener() {
            @Override
            public void onRename(String newName) {
                // The listener renames the file on disk. On true, the adapter sets the name to the
                // typed text and refreshes only that row.
                if (listener.onItemRenameConfirmed(item, newName)) {
                    Toast.makeText(mContext, mContext.getString(R.string.toast_renamed_to) + " " + newName, Toast.LENGTH_SHORT).show();
                    item.setName(newName);
                    notifyItemChanged(position);
                    dialog.dismiss();
                } else {
                    dialog.shake();
                }
            }
        });
        dialog.show();
    }

    @Override
    public int getItemCount() {
        return mRecyclerItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ad row is recognised by the NativeAdView instance itself being stored in the list.
        if (mRecyclerItems.get(position) instanceof NativeAdView) {
            return AD_TYPE;
        }
        return ITEM_TYPE;
    }

    /**
     * Example: three items with a loaded ad give [item0, ad, item1, item2], so getItemCount
     * returns 4. Without the ad, index stays -1 and matches no i, so only the three items appear.
     * An empty media list gives no rows, so the ad never shows alone.
     */
    public void notifyDataChanged() {
        mRecyclerItems.clear();
        // Once the ad has loaded, it is shown right after the first item
        int index = -1;
        if (adMatrix != null && adMatrix.isAdLoaded()) {
            index = 0;
        }
        for (int i = 0; i < mMediaItems.size(); i++) {
            mRecyclerItems.add(mMediaItems.get(i));
            if (i == index) {
                mRecyclerItems.add(adMatrix);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StudioItemMediaViewHolder) {
            buildItemHolder(holder, position);
        } else if (holder instanceof StudioNativeViewHolder) {
            ((StudioNativeViewHolder) holder).build(adMatrix);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == AD_TYPE) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_studio_native_ad, parent, false);
            return new StudioNativeViewHolder(v);
        } else {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_studio_media, parent, false);
            return new StudioItemMediaViewHolder(v);
        }
    }

    /**
     * Row callbacks for the owner. The two boolean methods report whether the file operation
     * succeeded.
     */
    public interface MediaItemListener {
        void onShareClicked(MediaItem item);

        void onItemClick(MediaItem item);

        boolean onItemDeleteConfirmed(MediaItem item);

        boolean onItemRenameConfirmed(MediaItem item, String name);
    }
}
