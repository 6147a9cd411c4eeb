/*
 * Shows the totals for a batch of edits. It splits EditResults into successes and failures, sums
 * input and output file sizes over the successes, and fills the size, saving, ratio, folder and
 * summary views. setListFileCompressResult must run before getInput, getOutput or the delete flow,
 * since those read the stored list. The delete button opens a confirmation dialog; confirming
 * deletes the inputs of successful results, shows a snackbar and disables the button.
 */
package com.pribelio.videotomp3.videotrimmer.ui.itemview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.model.EditResult;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;
import com.pribelio.videotomp3.videotrimmer.ui.dialog.ConfirmDialog;

import java.util.ArrayList;

public class CompressResultItemView extends FileItemView implements View.OnClickListener {
    private Context context;
    private TextView savedSizeView;
    private TextView originalSizeView;
    private TextView compressedSizeView;
    private TextView folderView;
    private ImageView deleteButton;
    private ProgressBar progressBar;
    private TextView statusView;
    private TextView summaryView;
    /**
     * Set only by setListFileCompressResult; getInput and getOutput read it without a null check.
     */
    private ArrayList<EditResult> results;

    public CompressResultItemView(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflates the layout as children of this FrameLayout, so findViews must run after it.
        FrameLayout.inflate(context, R.layout.view_compress_result, this);

        findViews();
    }

    private void findViews() {
        savedSizeView = findViewById(R.id.compress_result_saved_size);
        folderView	  = findViewById(R.id.compress_result_folder);
        summaryView   = findViewById(R.id.compress_result_summary);
        originalSizeView	= findViewById(R.id.compress_result_original_size);
        compressedSizeView	= findViewById(R.id.compress_result_compressed_size);
        deleteButton		= findViewById(R.id.compress_result_delete);
        progressBar			= findViewById(R.id.compress_result_progress);
        statusView			= findViewById(R.id.compress_result_status);
    }

    private void confirmDelete() {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(context.getString(R.string.title_delete_original));
        dialog.setMessage(context.getString(R.string.message_delete_cannot_undo));
        dialog.setDialogEventListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // The getOutput check only guards against an empty result list. What gets deleted
                // are the input paths of the results that succeeded.
                if (getOutput() != null) {
                    FileUtils.deleteFiles(context, getInput());
                    dialog.dismiss();

                    Snackbar.make(savedSizeView, context.getString(R.string.snackbar_original_deleted), Snackbar.LENGTH_LONG).show();

                    deleteButton.setVisibility(View.INVISIBLE);
                    // The listener is removed as well as the button being hidden, so a second
                    // delete of files already gone cannot start.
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

    /**
     * Produces "label:N  label:M". The double space is the split point: the success colour covers
     * everything before it, and the failure colour covers it through the end. Labels containing two
     * spaces would shift the split.
     */
    public SpannableString buildSummary(ArrayList<EditResult> successes,ArrayList<EditResult> failures) {
        StringBuilder summary = new StringBuilder();
        summary.append(context.getString(R.string.label_success))
                .append(":")
                .append(successes.size())
                .append("  ")
                .append(context.getString(R.string.label_failed))
                .append(":")
                .append(failures.size());
        SpannableString summaryString = new SpannableString(summary);
        ForegroundColorSpan successSpan = new ForegroundColorSpan(getResources().getColor(R.color.success_green));
        // With 3 successes and 1 failure, the first span ends just before the double space that
        // follows ":3", and the failure span starts at that double space.
        summaryString.setSpan(successSpan, 0, summary.indexOf("  "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan failSpan = new ForegroundColorSpan(getResources().getColor(R.color.failure_red));
        summaryString.setSpan(failSpan, summary.indexOf("  "), summary.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return summaryString;
    }

    @Override
    public ArrayList<String> getInput() {
        // Requires setListFileCompressResult to have been called first. An empty list yields null.
        // A failed result's input is left out: it has no output to stand in for it.
        if (results.size() == 0) {
            return null;
        }

        ArrayList<String> inputs = new ArrayList<>();

        for (EditResult result : results) {
            if (result.isSuccess()) {
                inputs.add(result.getInputPath());
            }
        }
        return inputs;
    }

    @Override
    public ArrayList<String> getOutput() {
        if (results.size() == 0) {
            return null;
        }

        ArrayList<String> outputs = new ArrayList<>();

        for (EditResult result : results) {
            // Unlike getInput, this lists every result's output path, including those of failed
            // results.
            outputs.add(result.getOutputPath());
        }
        return outputs;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.compress_result_delete) {
            confirmDelete();
        }
    }

    public void setListFileCompressResult(ArrayList<EditResult> results) {
        ArrayList<EditResult> successes = new ArrayList<>();
        ArrayList<EditResult> failures  = new ArrayList<>();
        // Stored before the loop, so getInput and getOutput later see the full list, failures
        // included.
        this.results					= results;

        long totalOriginalSize	 = 0;
        long totalCompressedSize = 0;

        // Sizes are summed only for successful results, so a failure adds neither its input nor
        // its output to the totals.
        for (EditResult compressResult : results) {
            if (compressResult.isSuccess()) {
                totalOriginalSize 	+= FileUtils.getFileSize(compressResult.getInputPath());
                totalCompressedSize += FileUtils.getFileSize(compressResult.getOutputPath());
                successes.add(compressResult);
            } else {
                failures.add(compressResult);
            }
        }

        // The bar shows the compressed size as a percentage of the original, truncated: 400 bytes
        // out of 1000 gives 40. A larger output goes past 100.
        int progress = (int) (((float) totalCompressedSize / (float) totalOriginalSize) * 100.0f);
        progressBar.setProgress(progress);

        // The folder comes from the first result, successful or not, and drops both the leading
        // character and the file name: "/sdcard/Out/a.mp4" shows as "sdcard/Out".
        folderView.setText(context.getString(R.string.label_saved_in) + " " +
                results.get(0).getOutputPath().substring(1, results.get(0).getOutputPath().lastIndexOf("/")));
        originalSizeView.setText(FormatUtils.formatFileSize(totalOriginalSize));
        compressedSizeView.setText(FormatUtils.formatFileSize(totalCompressedSize));

        // Negative when the outputs grew; the value is passed to formatFileSize unchanged.
        long saveSize = (totalOriginalSize - totalCompressedSize);
        savedSizeView.setText(FormatUtils.formatFileSize( saveSize));

        summaryView.setText(buildSummary(successes,failures));

        // When the sizes are equal neither branch runs, and the status keeps whatever text the
        // layout gave it.
        if (saveSize > 0) {
            statusView.setText(context.getString(R.string.status_smaller_than_original));
        } else if (saveSize < 0) {
            statusView.setText(context.getString(R.string.status_bigger_than_original));
        }

        // The listener is attached last, so the delete button responds only once results are
        // bound.
        deleteButton.setOnClickListener(this);
    }

}
