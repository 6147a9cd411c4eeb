/*
 * Holds one AlertDialog around an inflated EditText, built in the constructor and prefilled from
 * the MediaItem's path. The positive button gets a null listener at build time and its real
 * listener only inside show(), because getButton returns the button only once the dialog is shown.
 * The listener receives the trimmed text, which may be empty.
 */
package com.pribelio.videotomp3.videotrimmer.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.model.MediaItem;

import java.io.File;

/**
 * Asks for a new file name. OK hands the typed name to the listener and leaves the dialog open:
 * the caller dismisses it when the rename worked, or calls shake() when it did not.
 */
public class RenameDialog {
    private final AlertDialog dialog;
    private final EditText editText;
    private RenameDialogListener listener;

    public RenameDialog(Context context, MediaItem item) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null);
        editText = view.findViewById(R.id.rename_edit);
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.browse_rename)
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.title_cancel, null)
                .create();
        setItem(item);
    }

    /**
     * Fills the box with the file's current name, without its extension.
     */
    public void setItem(MediaItem item) {
        // With no item or no path, the box keeps its current text.
        if (item == null || item.getPath() == null) {
            return;
        }
        // For /x/song.mp3 the box gets song, and archive.tar.gz gives archive.tar. A name whose
        // only dot comes first, such as .hidden, is kept whole because dot > 0 fails.
        String name = new File(item.getPath()).getName();
        int dot = name.lastIndexOf('.');
        editText.setText(dot > 0 ? name.substring(0, dot) : name);
        // Puts the cursor after the prefilled text.
        editText.setSelection(editText.length());
    }

    public void setListener(RenameDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
        // Replaces the default handler, which would close the dialog before the name is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (listener != null) {
                listener.onRename(editText.getText().toString().trim());
            }
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Shakes the name box sideways to show the name was refused.
     */
    public void shake() {
        // CycleInterpolator(4) maps the 0-to-20 px move onto four full sine swings within 400 ms,
        // so the box moves up to 20 px to either side.
        Animation shake = new TranslateAnimation(0, 20, 0, 0);
        shake.setDuration(400);
        shake.setInterpolator(new CycleInterpolator(4));
        editText.startAnimation(shake);
    }

    public interface RenameDialogListener {
        void onRename(String newName);
    }
}
