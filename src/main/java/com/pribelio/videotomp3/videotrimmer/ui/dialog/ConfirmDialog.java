/*
 * Wraps one AlertDialog built in the constructor. The listener field is read only when a button or
 * cancel fires, so setDialogEventListener may be called before or after show. Title and message
 * are plain pass-throughs to the wrapped dialog.
 */
package com.pribelio.videotomp3.videotrimmer.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.pribelio.videotomp3.videotrimmer.R;

/**
 * A title, a message and OK / Cancel. Both buttons and cancelling with Back go to the listener;
 * the caller dismisses the dialog.
 */
public class ConfirmDialog {
    private final AlertDialog dialog;
    private ConfirmDialogListener listener;

    public ConfirmDialog(Context context) {
        dialog = new AlertDialog.Builder(context)
                .setPositiveButton(R.string.ok, (d, which) -> {
                    // The null checks let the dialog be shown without a listener, in which case a
                    // click has no effect beyond the dialog's own behaviour.
                    if (listener != null) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(R.string.title_cancel, (d, which) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .create();
        // Cancelling without a button click is routed to onCancel as well, so callers handle both
        // kinds of refusal in one place.
        dialog.setOnCancelListener((DialogInterface d) -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setMessage(String message) {
        dialog.setMessage(message);
    }

    public void setDialogEventListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }
}
