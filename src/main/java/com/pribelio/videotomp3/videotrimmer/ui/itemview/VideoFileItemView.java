/*
 * Displays one video file. setFilePath checks that the file exists, stores the path, loads a
 * thumbnail and fills the name, folder, duration and size views, then wires the play button. The
 * same path is reported as both input and output, and play opens the video player on it. Before a
 * valid path is set, both getters return null.
 */
package com.pribelio.videotomp3.videotrimmer.ui.itemview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.activities.VideoPlayerActivity;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;

import java.io.File;
import java.util.ArrayList;

public class VideoFileItemView extends FileItemView implements View.OnClickListener {
    private Context context;
    private String filePath;
    private TextView nameView;
    private TextView sizeView;
    private ImageView thumbnailView;
    private ImageView playButton;
    private TextView folderView;
    private TextView durationView;

    public VideoFileItemView(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        FrameLayout.inflate(context, R.layout.view_video_result, this);
        findViews();
    }

    private void findViews() {
        this.nameView	   = findViewById(R.id.video_result_name);
        this.thumbnailView = findViewById(R.id.video_result_thumb);
        this.playButton	   = findViewById(R.id.video_result_play);
        this.folderView    = findViewById(R.id.video_result_folder);
        this.durationView  = findViewById(R.id.video_result_duration);
        this.sizeView      = findViewById(R.id.video_result_size);
    }

    @Override
    public ArrayList<String> getInput() {
        // No path stored by setFilePath, or an empty one, yields null.
        if (filePath == null || filePath.isEmpty()) {
            return null;
        }
        ArrayList<String> inputs = new ArrayList<>();

        inputs.add(filePath);

        return inputs;
    }

    @Override
    public ArrayList<String> getOutput() {
        if (filePath == null || filePath.isEmpty()) {
            return null;
        }
        ArrayList<String> outputs = new ArrayList<>();

        // Input and output are the same single path.
        outputs.add(filePath);

        return outputs;
    }

    @Override
    public void onClick(View v) {
        // The listener is set only after filePath is stored, so a click passes that stored path.
        if (v.getId() == R.id.video_result_play) {
            VideoPlayerActivity.startPlayer(context, filePath);
        }
    }

    public void setFilePath(String filePath) {
        // A missing file is ignored: no path is stored, the views keep their text and play stays
        // unwired.
        if (FileUtils.isFileExists(filePath)) {
            this.filePath = filePath;

            File file = new File(this.filePath);

            FormatUtils.loadThumbnail(context, filePath, this.thumbnailView);
            this.nameView.setText(file.getName());
            // Strips the leading character and the file name: "/sdcard/Movies/v.mp4" shows as
            // "sdcard/Movies".
            this.folderView.setText(filePath.substring(1,filePath.lastIndexOf("/")));
            this.durationView.setText(FormatUtils.formatDuration(FileUtils.getDuration(filePath)));
            this.sizeView.setText(FormatUtils.formatFileSize(FileUtils.getFileSize(filePath)));

            playButton.setOnClickListener(this);
        }
    }
}
