package com.pribelio.videotomp3.videotrimmer.ui.itemview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.pribelio.videotomp3.videotrimmer.activities.VideoPlayerActivity;
import com.pribelio.videotomp3.videotrimmer.model.EditResult;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;
import com.pribelio.videotomp3.videotrimmer.ui.dialog.ConfirmDialog;

import java.util.ArrayList;

/**
 * Row for a single edit result, with a thumbnail, size comparison, play and delete.
 */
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
    private EditResult result;

    public SingleResultItemView(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        FrameLayout.inflate(context, 2131493035, this);
        findViews();
    }

    private void findViews() {
        savedSizeView = findViewById(2131296811);
        folderView = findViewById(2131296808);
        originalSizeView = findViewById(2131296809);
        compressedSizeView = findViewById(2131296810);
        deleteButton = findViewById(2131296797);
        progressBar = findViewById(2131296812);
        thumbnailView = findViewById(2131296798);
        playButton = findViewById(2131296799);
        statusView = findViewById(2131296796);
    }

    private void confirmDelete() {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(context.getString(2131755097));
        dialog.setMessage(context.getString(2131755099));
        dialog.setDialogEventListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // Confirming deletes the input file, not the output. It then disables the button
                // so the delete can't run twice.
                if (getOutput() != null) {
                    FileUtils.deleteFiles(context, getInput());
                    dialog.dismiss();

                    Snackbar.make(savedSizeView, context.getString(2131755271), Snackbar.LENGTH_LONG).show();

                    deleteButton.setVisibility(View.INVISIBLE);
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
            case 2131296797: {
                confirmDelete();
                break;
            }
            case 2131296799: {
                // This is the last case, so leaving out break changes nothing.
                VideoPlayerActivity.startPlayer(context, result.getOutputPath());
            }
        }
    }

    public void setFileCompressResult(EditResult result) {
        // Null results, failed results and results with a missing file are all skipped. The row
        // then holds no result, getInput and getOutput return null, and no buttons are wired.
        if (result == null || !result.isSuccess()) { return; }
        if (!FileUtils.isFileExists(result.getInputPath()) ||
            !FileUtils.isFileExists(result.getOutputPath())) {

            return;
        }

        this.result = result;

        long originalSize	 = FileUtils.getFileSize(result.getInputPath());
        long compressedSize  = FileUtils.getFileSize(result.getOutputPath());

        // The thumbnail is taken from the output file.
        FormatUtils.loadThumbnail(context, result.getOutputPath(), thumbnailView);

        folderView.setText(context.getString(2131755282) + " " +
                result.getOutputPath().substring(1, result.getOutputPath().lastIndexOf("/")));
        originalSizeView.setText(FormatUtils.formatFileSize(originalSize));
        compressedSizeView.setText(FormatUtils.formatFileSize(compressedSize));

        long saveSize = originalSize - compressedSize;
        savedSizeView.setText(FormatUtils.formatFileSize(saveSize));

        // Equal sizes leave the status text unchanged.
        if (saveSize > 0) {
            statusView.setText(context.getString(2131755277));
        } else if (saveSize < 0) {
            statusView.setText(context.getString(2131755280));
        }

        // For example, a 30 MB output from a 120 MB original gives 25.
        int progress = (int) (((float) compressedSize / (float) originalSize) * 100.0f);
        progressBar.setProgress(progress);

        playButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }
}
