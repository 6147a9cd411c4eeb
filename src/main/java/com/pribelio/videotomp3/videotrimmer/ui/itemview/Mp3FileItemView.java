/*
 * Displays one audio file. setFilePath checks that the file exists, stores the path and fills the
 * name, folder, duration and size views, then wires the play button to open the player on that
 * path. The same path is returned as both input and output, so getInput and getOutput return null
 * until a path is set.
 */
package com.pribelio.videotomp3.videotrimmer.ui.itemview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.activities.Mp3PlayerActivity;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;

import java.io.File;
import java.util.ArrayList;

public class Mp3FileItemView extends FileItemView implements View.OnClickListener {
    private Context context;
    private String filePath;
    private TextView fileNameView;
    private TextView durationView;
    private ImageView playButton;
    private TextView fileSizeView;
    private TextView folderView;

    public Mp3FileItemView(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        FrameLayout.inflate(context, R.layout.view_mp3_result, this);
        findViews();
    }

    private void findViews() {
        this.fileNameView = findViewById(R.id.mp3_result_name);
        this.folderView = findViewById(R.id.mp3_result_folder);
        this.durationView = findViewById(R.id.mp3_result_duration);
        this.fileSizeView = findViewById(R.id.mp3_result_size);
        this.playButton = findViewById(R.id.mp3_result_play);
    }

    @Override
    public ArrayList<String> getInput() {
        // Both a missing and an empty path give null; otherwise each call builds a new one-element
        // list.
        if (this.filePath == null || this.filePath.isEmpty()) {
            return null;
        }

        ArrayList<String> inputs = new ArrayList<>();

        inputs.add(this.filePath);

        return inputs;
    }

    @Override
    public ArrayList<String> getOutput() {
        if (this.filePath == null || this.filePath.isEmpty()) {
            return null;
        }

        ArrayList<String> outputs = new ArrayList<>();

        // Input and output are the same file here.
        outputs.add(this.filePath);

        return outputs;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mp3_result_play) {
            Mp3PlayerActivity.startPlayer(context, this.filePath);
        }
    }

    public void setFilePath(String filePath) {
        // A path whose file is missing is ignored entirely: nothing is stored, the views keep
        // their previous text and the play button stays unwired.
        if (FileUtils.isFileExists(filePath)) {
            this.filePath = filePath;
            File file = new File(filePath);
            this.fileNameView.setText(file.getName());
            // Drops the leading character and the file name: "/sdcard/Music/a.mp3" shows as
            // "sdcard/Music".
            this.folderView.setText(filePath.substring(1, filePath.lastIndexOf("/")));
            this.durationView.setText(FormatUtils.formatDuration(FileUtils.getDuration(filePath)));
            this.fileSizeView.setText(FormatUtils.formatFileSize(FileUtils.getFileSize(filePath)));
            playButton.setOnClickListener(this);
        }
    }

}
