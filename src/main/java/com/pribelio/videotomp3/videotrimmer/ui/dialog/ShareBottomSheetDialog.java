/*
 * Turns the list from ShareType.getShareTargets into one inflated row per target. Each row's click
 * calls ShareType.share with the same paths and mime type, then closes the sheet. The constructor
 * is private, so the static show methods are the only entry points; the single-path form wraps its
 * path in a one-element list.
 */
package com.pribelio.videotomp3.videotrimmer.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.helpers.share.ShareTarget;
import com.pribelio.videotomp3.videotrimmer.utils.ShareType;

import java.util.ArrayList;

/**
 * Bottom sheet listing every app that can receive the files' type. A tap shares the files with
 * that app and closes the sheet.
 */
public class ShareBottomSheetDialog extends BottomSheetDialog {

    public static void show(Context context, String mime, String path) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        show(context, mime, paths);
    }

    public static void show(Context context, String mime, ArrayList<String> paths) {
        new ShareBottomSheetDialog(context, mime, paths).show();
    }

    private ShareBottomSheetDialog(Context context, String mime, ArrayList<String> paths) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(R.layout.dialog_share_sheet, null);
        LinearLayout list = content.findViewById(R.id.share_sheet_list);
        for (ShareTarget target : ShareType.getShareTargets(context, mime)) {
            // Null entries are skipped rather than bound to a row.
            if (target == null) {
                continue;
            }
            // Inflated against the list as parent but not attached, so the row gets the list's
            // layout params; addView attaches it below.
            View row = inflater.inflate(R.layout.item_share_sheet, list, false);
            ((ImageView) row.findViewById(R.id.share_sheet_icon)).setImageDrawable(target.icon);
            ((TextView) row.findViewById(R.id.share_sheet_label)).setText(target.label);
            row.setOnClickListener(v -> {
                // Every row shares the same paths list object.
                ShareType.share(context, target, paths, mime);
                dismiss();
            });
            list.addView(row);
        }
        // When no target is found, the sheet shows the layout with an empty list.
        setContentView(content);
    }
}
