/*
 * Shows one row per CompressItem with its resolution, size reduction and estimated output size,
 * and keeps each row's radio button in step with the item's checked flag. The adapter stores the
 * caller's list itself rather than a copy, so callers change that list and then notify the
 * adapter. Toggling a radio button writes into the item, and tapping the row reports the item's
 * current index to the optional click listener. The adapter itself never unchecks other items.
 */
package com.pribelio.videotomp3.videotrimmer.multi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.model.CompressItem;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;

import java.util.ArrayList;

public class MultiCompressAdapter extends RecyclerView.Adapter<MultiCompressAdapter.ViewHolder> {
    private Context                        mContext;
    private ArrayList<CompressItem>        compressItems;
    /**
     * May stay null, in which case row taps are ignored.
     */
    private OnCompressItemClickListener     compressItemClickListener;

    public interface OnCompressItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return compressItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RadioButton         radioButton;
        TextView            tvPercent, tvResolution, tvCompressedSize;
        View                bottomLine;

        public ViewHolder(View itemView) {
            super(itemView);
            this.radioButton = itemView.findViewById(R.id.radioButton);
            this.tvPercent = itemView.findViewById(R.id.tvPercent);
            this.tvResolution = itemView.findViewById(R.id.tvResolution);
            this.tvCompressedSize = itemView.findViewById(R.id.tvCompressedSize);
            this.bottomLine = itemView.findViewById(R.id.bottomLine);
        }
    }

    public MultiCompressAdapter(ArrayList<CompressItem> compressItemsArray, Context context) {
        this.compressItems = compressItemsArray;
        this.mContext = context;
    }

    @NonNull
    @Override
    public MultiCompressAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row gets its layout params.
        View itemView = inflater.inflate(R.layout.item_multi_compress, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MultiCompressAdapter.ViewHolder holder, int holderPosition) {
        final CompressItem item = compressItems.get(holderPosition);
        // The checked state comes from the model item, so a recycled row shows this item's state
        // and not the previous row's. The previous item's listener goes first, so setting the state
        // does not write into that item.
        holder.radioButton.setOnCheckedChangeListener(null);
        holder.radioButton.setChecked(item.checked);
        // For resolution 720 and percent 35 the row reads "720P" and "-35%".
        holder.tvResolution.setText(item.getResolution() + "P");
        holder.tvPercent.setText("-" + item.getPercent() + "%");
        // The size is cast to long before formatting, which drops any fraction, and is appended
        // right after the label text.
        holder.tvCompressedSize.setText(mContext.getString(R.string.label_estimated_compressing_size) + FormatUtils.formatFileSize((long) item.getSize()));
        holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Writes to the item captured for this bind, not to whatever item the holder shows
                // later, because each bind installs a new listener.
                item.setChecked(isChecked);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // indexOf finds the item at tap time, so the index stays right after rows before
                // it are inserted or removed, when holderPosition may be stale. It matches by
                // equals and yields -1 if the item is no longer in the list.
                if (compressItemClickListener != null)
                    compressItemClickListener.onItemClick(compressItems.indexOf(item));
            }
        });


        // The separator is hidden on the last row, for example position 3 of 4 items. INVISIBLE
        // keeps its space so the row height does not change. A row that stops being last keeps
        // this state until it is bound again.
        holder.bottomLine.setVisibility(holderPosition == compressItems.size() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    public void setOnCompressItemClickListener(OnCompressItemClickListener itemClickListener) {
        this.compressItemClickListener = itemClickListener;
    }

}
