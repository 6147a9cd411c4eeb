/*
 * Copies the four text fields of the given AudioTag into edit boxes in the constructor. On OK it
 * writes the trimmed text of each box back into that same object, then calls the listener. The
 * listener receives the very instance that was passed in, so a caller holding that reference sees
 * the change even without a listener.
 */
package com.pribelio.videotomp3.videotrimmer.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.model.AudioTag;

/**
 * Edits title, artist, album and genre. OK writes them into the AudioTag it was given, then tells
 * the listener; cancel leaves the tag unchanged.
 */
public class EditTagDialog extends AppCompatDialog implements View.OnClickListener {

    /**
     * Edits made through this field land on the caller's object.
     */
    private AudioTag audioTag;
    private OnTagChangeListener listener;
    private EditText etTitle;
    private EditText etArtist;
    private EditText etAlbum;
    private EditText etGenre;

    public interface OnTagChangeListener {
        void onTagChanged(AudioTag audioTag);
    }

    public EditTagDialog(Context context, AudioTag audioTag) {
        super(context);
        this.audioTag = audioTag;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_tag);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        etTitle = findViewById(R.id.et_tag_title);
        etArtist = findViewById(R.id.et_tag_artist);
        etAlbum = findViewById(R.id.et_tag_album);
        etGenre = findViewById(R.id.et_tag_genre);
        // A null tag value leaves its box empty.
        etTitle.setText(audioTag.getTitle());
        etArtist.setText(audioTag.getArtist());
        etAlbum.setText(audioTag.getAlbum());
        etGenre.setText(audioTag.getGenre());

        findViewById(R.id.btn_edit_tag_ok).setOnClickListener(this);
        findViewById(R.id.btn_edit_tag_cancel).setOnClickListener(this);
    }

    public void setOnTagChangeListener(OnTagChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_edit_tag_ok) {
            // Trimming turns a box holding only spaces into an empty string. getText() never
            // yields null here, so empty boxes store empty strings.
            audioTag.setTitle(etTitle.getText().toString().trim());
            audioTag.setArtist(etArtist.getText().toString().trim());
            audioTag.setAlbum(etAlbum.getText().toString().trim());
            audioTag.setGenre(etGenre.getText().toString().trim());
            if (listener != null) {
                listener.onTagChanged(audioTag);
            }
        }
        // Both buttons reach this line, so cancel only closes the dialog.
        dismiss();
    }
}
