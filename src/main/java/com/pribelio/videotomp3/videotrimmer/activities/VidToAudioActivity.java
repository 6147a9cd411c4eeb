/*
 * Lets the user trim a local video and convert the selected range to an audio file. onCreate
 * checks the path from the launching Intent, fills the title box with the file's base name, and
 * reads title, album, artist and genre tags. It then ties MyVideoPlayer and RangeSeekBarLayout
 * together so that playback stays inside the chosen range. Tag, format and title are kept in
 * fields until the convert button copies them, with the range, into a ConvertTask. That task is
 * handed to BackgroundActivity after an ad finishes.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.video.engine.FFmpegMediaMetadataRetriever;
import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.ads.AdManager;
import com.pribelio.videotomp3.videotrimmer.task.ConvertTask;
import com.pribelio.videotomp3.videotrimmer.model.AudioFormat;
import com.pribelio.videotomp3.videotrimmer.model.AudioTag;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;
import com.pribelio.videotomp3.videotrimmer.ui.dialog.AudioFormatDialog;
import com.pribelio.videotomp3.videotrimmer.ui.dialog.EditTagDialog;
import com.pribelio.videotomp3.videotrimmer.ui.player.MyVideoPlayer;
import com.pribelio.videotomp3.videotrimmer.ui.rangeseekbar.RangeSeekBarLayout;
import com.pribelio.videotomp3.videotrimmer.ui.rangeseekbar.RangeSeekBarView;

public class VidToAudioActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key under which start() stores the video path and onCreate reads it back.
     */
    private static final String INPUT_PATH = "input_path";
    private Toolbar toolbar;
    private RangeSeekBarLayout mRangeSeekBarLayout;
    private MyVideoPlayer myVideoPlayer;
    private String videoPath;
    private Spinner spinnerAudioType;
    private EditText etTitle;
    /**
     * Tags read from the file by loadAudioTag, or an empty AudioTag if reading failed; passed to
     * the tag dialog and to each ConvertTask.
     */
    private AudioTag mAudioTag;
    /**
     * Stays null until onCreate creates it just before the spinner is built; the advanced dialog
     * may replace it with a new object.
     */
    private AudioFormat mAudioFormat;

    /**
     * Sets FLAG_ACTIVITY_NEW_TASK, so a caller that is not an Activity, such as a service, can
     * also open this screen.
     */
    public static void start(Context context, String path) {
        Intent intent = new Intent(context, VidToAudioActivity.class);
        intent.putExtra(INPUT_PATH, path);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns the last path segment without its extension, e.g. "/sdcard/Movies/clip.mp4" gives
     * "clip". A name with no dot is returned whole.
     */
    private String getVideoFileName() {

        String name;
        if (videoPath.endsWith("/")) {
            name = videoPath.substring(0, videoPath.length()-2);
        }
        // When the path has no "/" at all, lastIndexOf returns -1, so the substring starts at 0
        // and keeps the whole string.
        name = videoPath.substring(videoPath.lastIndexOf("/") + 1);
        if (name.contains(".")) {
            name = name.substring(0, name.lastIndexOf("."));
        }

        return name;
    }


    /**
     * Needs initViewByID to have run first, because it writes into etTitle; on an invalid file it
     * shows a toast and finishes without loading tags.
     */
    private void getVideoPath(Intent intent) {
        videoPath = intent.getStringExtra(INPUT_PATH);
        if (!FileUtils.isValidFile(videoPath)) {
            Toast.makeText(this, getString(R.string.error_exception), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        etTitle.setText(getVideoFileName());
        // Puts the caret after the prefilled name, e.g. after the 4 characters of "clip", so
        // typing appends to it.
        etTitle.setSelection(etTitle.getText().toString().length());

        loadAudioTag();

    }

    private void loadAudioTag() {
        // Reads metadata by its plain key names; extractMetadata may return null for a missing
        // tag, and those nulls go into the AudioTag as they are.
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);

            String title = retriever.extractMetadata("title");
            String album = retriever.extractMetadata("album");
            String artist = retriever.extractMetadata("artist");
            String genre = retriever.extractMetadata("genre");


            mAudioTag = new AudioTag(title, artist, album, genre);

        } catch (Exception e) {
            // Any failure while opening or reading the file leaves an empty tag set instead of a
            // null field, so the tag dialog and the task still get an object.
            mAudioTag = new AudioTag();
        } finally {
            // Runs on both paths, so the native retriever is released even when setDataSource
            // throws.
            retriever.release();
        }
    }

    private void initPlayer(Bundle state) {
        long videoDuration = FileUtils.getDuration(videoPath);

        // khởi tạo player
        myVideoPlayer.load(videoPath, new MyVideoPlayer.OnPlaybackCompleteListener() {
            @Override
            public void onPlaybackComplete() {
                // The callback can arrive after the screen has gone; building a dialog on a
                // destroyed activity would fail, so nothing is shown then.
                if (!isDestroyed()) {
                    new AlertDialog.Builder(VidToAudioActivity.this)
                            .setMessage(getString(R.string.text_finish_playing))
                            .setPositiveButton(getString(R.string.text_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                            .create()
                            .show();
                }
            }
        });

        //đặt listener

        myVideoPlayer.setOnPlaybackProgressListener(new MyVideoPlayer.OnPlaybackProgressListener() {
            @Override
            public void onPlayStateChanged(boolean isPlaying) {
                mRangeSeekBarLayout.setPaused(!isPlaying);
            }

            @Override
            public void onProgress(long timeMs) {
                mRangeSeekBarLayout.setCurrentPosition(timeMs);
                // Keeps preview inside the selection: once playback passes the end handle it
                // pauses and jumps back to the start handle, e.g. range 2000–5000 at progress 5010
                // returns to 2000.
                if (timeMs > mRangeSeekBarLayout.getEndPosition()) {
                    myVideoPlayer.pause();
                    myVideoPlayer.seekTo(mRangeSeekBarLayout.getStartPosition());
                }

            }
        });


        //set và khởi tạo start position của player = 0
        myVideoPlayer.setStartPosition(0);
        // The seek bar needs the total length before it can map handle positions to times.
        mRangeSeekBarLayout.setDuration(videoDuration);

        //lấy video từ đường dẫn
        mRangeSeekBarLayout.setVideoPath(videoPath);
        mRangeSeekBarLayout.setOnRangeSeekBarChangeListener(new RangeSeekBarView.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeChanged(RangeSeekBarView rangeSeekBarView, long start, long end, boolean isStart) {
                // Moving the start handle also moves the player's start position, so the next
                // resume begins at the new start.
                if (isStart) {
                    myVideoPlayer.seekTo(start);
                    myVideoPlayer.setStartPosition(start);
                } else {
                    // Moving the end handle only seeks there to preview the cut point; the stored
                    // start stays unchanged.
                    myVideoPlayer.seekTo(end);
                }
            }

            @Override
            public void onSeek(RangeSeekBarView rangeSeekBarView, long position) {
                myVideoPlayer.seekTo(position);
            }

            @Override
            public void onDragEnd(RangeSeekBarView rangeSeekBarView) {
                mRangeSeekBarLayout.setPaused(false);
            }

            @Override
            public void onDragStart(RangeSeekBarView rangeSeekBarView) {
                // Playback restarts from the range start as soon as a drag begins.
                myVideoPlayer.resumeFrom(rangeSeekBarView.getStartPosition());
            }


        });

        // Runs after load and all listeners are attached; state is null on a fresh launch and
        // holds the saved player data after recreation.
        myVideoPlayer.restoreState(state);

    }

    private void initSpinnerType() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_format, AudioFormat.FORMATS);
        spinnerAudioType.setAdapter(adapter);
        spinnerAudioType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Writes the picked format string into the shared AudioFormat object, which
                // onConvertClick later hands to the task.
                mAudioFormat.setFormat(AudioFormat.FORMATS[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Selects the spinner row whose string equals the current format, so the spinner shows the
        // format already held in mAudioFormat.
        for (int i = 0; i < AudioFormat.FORMATS.length; i++) {
            if (AudioFormat.FORMATS[i].equals(mAudioFormat.getFormat())) {
                spinnerAudioType.setSelection(i);
            }
        }


    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);

        FrameLayout appbar = findViewById(R.id.appbar);
        appbar.setBackgroundResource(R.drawable.bg_appbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.text_audio_convert));
        }
    }

    private void initViewByID() {
        // The toolbar field is assigned here and again in initToolbar; both read the same view id.
        toolbar = findViewById(R.id.toolbar);
        mRangeSeekBarLayout = findViewById(R.id.rangeSeekBarLayout);
        myVideoPlayer = findViewById(R.id.player);
        spinnerAudioType = findViewById(R.id.spinner_audio_type);
        etTitle = findViewById(R.id.et_audio_name);
        setViewClickListener();
    }

    private void onConvertClick() {
        ConvertTask task = new ConvertTask(videoPath);
        task.setStartTime(mRangeSeekBarLayout.getStartPosition());
        task.setEndTime(mRangeSeekBarLayout.getEndPosition());
        task.setAudioOnly(true);
        task.setTitle(etTitle.getText().toString());
        task.setAudioTag(mAudioTag);
        task.setAudioFormat(mAudioFormat);

        // The task is fully built before the ad, so edits made while the ad is showing do not
        // reach it.
        AdManager.getInstance().showAd(this, new AdManager.Callback() {
            @Override
            public void onFinished() {
                // Runs only when the ad manager reports it has finished.
                BackgroundActivity.startForConvertAudio(VidToAudioActivity.this, task);
            }
        });
    }

    private void setViewClickListener() {
        findViewById(R.id.tv_audio_tag).setOnClickListener(this);
        findViewById(R.id.tv_advanced).setOnClickListener(this);
        findViewById(R.id.tv_convert).setOnClickListener(this);
    }

    private void showAdvancedDialog() {
        AudioFormatDialog dialog = new AudioFormatDialog(this, mAudioFormat);
        dialog.setOnAudioFormatChangeListener(new AudioFormatDialog.OnAudioFormatChangeListener() {
            @Override
            public void onAudioFormatChanged(AudioFormat audioFormat) {
                // Replaces the whole object, so the spinner listener from then on writes into this
                // new instance.
                mAudioFormat = audioFormat;
            }
        });
        dialog.show();
    }

    private void showEditTagDialog() {
        EditTagDialog dialog = new EditTagDialog(this, mAudioTag);
        dialog.setOnTagChangeListener(new EditTagDialog.OnTagChangeListener() {
            @Override
            public void onTagChanged(AudioTag audioTag) {

            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_audio_tag:
                showEditTagDialog();
                break;
            case R.id.tv_advanced:
                showAdvancedDialog();
                break;
            case R.id.tv_convert:
                onConvertClick();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_video_to_audio);

        // Views must be bound before getVideoPath fills etTitle and before initPlayer wires the
        // player and seek bar.
        initViewByID();
        initToolbar();

        Intent intent = getIntent();
        // A missing intent or path closes the screen quietly, without the toast that getVideoPath
        // shows for an invalid file.
        if (intent == null || intent.getStringExtra(INPUT_PATH) == null) {
            finish();
            return;
        }

        getVideoPath(intent);
        // getVideoPath has finished the activity when the file is not valid.
        if (isFinishing()) {
            return;
        }

        initPlayer(state);

        // Keeps an existing format object if one is already set; initSpinnerType reads it, so this
        // must happen before that call.
        if (mAudioFormat == null) {
            mAudioFormat = new AudioFormat();
        }

        initSpinnerType();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's resources once the activity is gone.
        myVideoPlayer.release();
    }


    @Override
    public void onPause() {
        super.onPause();
        myVideoPlayer.pause();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The player's state is written into outState before super, and initPlayer reads it back
        // through restoreState on recreation.
        myVideoPlayer.prepareForSave();
        myVideoPlayer.saveState(outState);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Pauses again on stop, in addition to the pause in onPause.
        myVideoPlayer.pause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed exists only from API 17; below it this reports false, so the
        // playback-complete dialog is always attempted there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        } else {
            return super.isDestroyed();
        }
    }

}
