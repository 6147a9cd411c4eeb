/*
 * Shows one successful edit with its thumbnail, folder, original and output sizes, saving and
 * ratio. setFileCompressResult accepts a result only when it succeeded and both its files exist;
 * only then is the result stored and the play and delete buttons wired. Play opens the video
 * player on the output. Delete asks for confirmation, then removes the input file, shows a
 * snackbar and disables the button. getInput and getOutput return null until a result is accepted.
 */
package com.pribelio.videotomp3.videotrimmer.ui.itemview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.activities.VideoPlayerActivity;
import com.pribelio.videotomp3.videotrimmer.model.EditResult;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;
import com.pribelio.videotomp3.videotrimmer.ui.dialog.ConfirmDialog;

import java.util.ArrayList;

public class SingleResultItemView extends FileItemView implements View.OnClickListener {
    private ProgressBar progressBar;
    private TextView statusView;
    private TextView savedSizeView;
    private TextView originalSizeView;
    private TextView compressedSizeView;
    private TextView folderView;
    private ImageView deleteButton;
    private ImageView playButton;
    private ImageView thumbnailView;
    private Context context;
    /**
     * Null until setFileCompressResult accepts a result, and never cleared afterwards.
     */
    private EditResult result;

    public SingleResultItemView(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflates the layout into this view so that findViews can find its children.
        FrameLayout.inflate(context, R.layout.view_single_result, this);
        findViews();
    }

    private void findViews() {
        savedSizeView = findViewById(R.id.single_result_saved_size);
        folderView = findViewById(R.id.single_result_folder);
        originalSizeView = findViewById(R.id.single_result_original_size);
        compressedSizeView = findViewById(R.id.single_result_compressed_size);
        deleteButton = findViewById(R.id.single_result_delete);
        progressBar = findViewById(R.id.single_result_progress);
        thumbnailView = findViewById(R.id.single_result_thumb);
        playButton = findViewById(R.id.single_result_play);
        statusView = findViewById(R.id.single_result_status);
    }

    private void confirmDelete() {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(context.getString(R.string.title_delete_original));
        dialog.setMessage(context.getString(R.string.message_delete_cannot_undo));
        dialog.setDialogEventListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // A null output means no result was accepted; the confirm then does nothing and
                // the dialog stays open.
                if (getOutput() != null) {
                    // Only the input file is deleted; the edited output is kept.
                    FileUtils.deleteFiles(context, getInput());
                    dialog.dismiss();

                    Snackbar.make(savedSizeView, context.getString(R.string.snackbar_original_deleted), Snackbar.LENGTH_LONG).show();

                    deleteButton.setVisibility(View.INVISIBLE);
                    // Clearing the listener stops a second attempt on a file that is already
                    // deleted.
                    deleteButton.setOnClickListener(null);
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public ArrayList<String> getInput() {
        if (result == null) {
            return null;
        }

        ArrayList<String> inputs = new ArrayList<>();

        inputs.add(result.getInputPath());

        return inputs;
    }

    @Override
    public ArrayList<String> getOutput() {
        if (result == null) {
            return null;
        }

        ArrayList<String> outputs = new ArrayList<>();

        outputs.add(result.getOutputPath());

        return outputs;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.single_result_delete: {
                confirmDelete();
                break;
            }
            case R.id.single_result_play: {
                // result is non-null here, because this listener is set only after result is
                // stored.
                VideoPlayerActivity.startPlayer(context, result.getOutputPath());
                break;
            }
        }
    }

    public void setFileCompressResult(EditResult result) {
        // Each early return leaves earlier state as it was, including any result accepted before
        // and its listeners.
        if (result == null || !result.isSuccess()) { return; }
        if (!FileUtils.isFileExists(result.getInputPath()) ||
            !FileUtils.isFileExists(result.getOutputPath())) {

            return;
        }

        this.result = result;

        long originalSize	 = FileUtils.getFileSize(result.getInputPath());
        long compressedSize  = FileUtils.getFileSize(result.getOutputPath());

        // The thumbnail comes from the output file, not the original.
        FormatUtils.loadThumbnail(context, result.getOutputPath(), thumbnailView);

        // Strips the leading character and the file name: "/sdcard/Out/v.mp4" shows as
        // "sdcard/Out".
        folderView.setText(context.getString(R.string.label_saved_in) + " " +
                result.getOutputPath().substring(1, result.getOutputPath().lastIndexOf("/")));
        originalSizeView.setText(FormatUtils.formatFileSize(originalSize));
        compressedSizeView.setText(FormatUtils.formatFileSize(compressedSize));

        // Negative when the output is larger than the input.
        long saveSize = originalSize - compressedSize;
        savedSizeView.setText(FormatUtils.formatFileSize(saveSize));

        // Equal sizes match neither branch, so the status text stays as inflated.
        if (saveSize > 0) {
            statusView.setText(context.getString(R.string.status_smaller_than_original));
        } else if (saveSize < 0) {
            statusView.setText(context.getString(R.string.status_bigger_than_original));
        }

        // The ratio of output size to input size, truncated: 750 of 1000 gives 75. An output
        // larger than the input gives more than 100.
        int progress = (int) (((float) compressedSize / (float) originalSize) * 100.0f);
        progressBar.setProgress(progress);

        playButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }
}
