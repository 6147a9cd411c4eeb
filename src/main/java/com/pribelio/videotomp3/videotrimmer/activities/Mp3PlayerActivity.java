/*
 * Plays the file at a given path. onCreate checks that the file exists, builds the toolbar and
 * views, then prepares a MediaPlayer synchronously and starts it. play and pause swap the button
 * icon and start or stop a handler loop that copies the current position into the seek bar and
 * time text; the completion listener also ends that loop. mediaPlayer is null after a failed
 * prepare and after onDestroy, and the click, seek and pause handlers check for that.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.model.MediaItem;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;

import java.io.IOException;

/**
 * Plays one audio file with a play/pause button and a seek bar. Playback starts as soon as the
 * screen opens and the player is released when it closes.
 */
public class Mp3PlayerActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    public static final String KEY_PLAY_PATH = "play_path";

    private MediaPlayer mediaPlayer;
    private ImageView playPauseButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Bound to the main looper, so progress updates run on the UI thread where the views may be
     * touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Moves the seek bar and the time twice a second while playing.
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts only while playing, so after a pause or completion the loop ends after this
            // one update.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Plays the item's path; this overload only takes an Activity instead of a Context.
     */
    public static void startPlayer(Activity act, MediaItem mediaItem) {
        startPlayer(act, mediaItem.getPath());
    }

    public static void startPlayer(Context ctx, String path) {
        Intent intent = new Intent(ctx, Mp3PlayerActivity.class);
        intent.putExtra(KEY_PLAY_PATH, path);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_player);
        String path = getIntent().getStringExtra(KEY_PLAY_PATH);
        // A missing path or file closes the screen before any view or player is set up.
        if (path == null || !FileUtils.isFileExists(path)) {
            finish();
            return;
        }
        initToolbar(path);
        initUI(path);
        initPlayer(path);
    }

    private void initToolbar(String path) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(FileUtils.getFileName(path));
        }
    }

    private void initUI(String path) {
        ((TextView) findViewById(R.id.mp3_player_name)).setText(FileUtils.getFileName(path));
        currentTimeView = findViewById(R.id.mp3_player_current_time);
        totalTimeView = findViewById(R.id.mp3_player_total_time);
        seekBar = findViewById(R.id.mp3_player_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        playPauseButton = findViewById(R.id.mp3_player_play_pause);
        playPauseButton.setOnClickListener(v -> {
            // Ignored when preparation failed and the player was released.
            if (mediaPlayer == null) {
                return;
            }
            if (mediaPlayer.isPlaying()) {
                pause();
            } else {
                play();
            }
        });
    }

    private void initPlayer(String path) {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            // prepare() blocks until the source is ready, so duration and position are valid right
            // after it.
            mediaPlayer.prepare();
        } catch (IOException e) {
            // Released and nulled so onDestroy does not release it twice and the UI handlers
            // ignore it.
            mediaPlayer.release();
            mediaPlayer = null;
            Toast.makeText(this, R.string.error_exception, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // On completion the loop is stopped, the last position is shown and the button returns to
        // play; start() after completion plays again from the beginning.
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressUpdater);
            playPauseButton.setImageResource(android.R.drawable.ic_media_play);
            updateProgress();
        });
        // Seek bar units are milliseconds, so progress values can be passed straight to seekTo.
        seekBar.setMax(mediaPlayer.getDuration());
        totalTimeView.setText(FormatUtils.formatDuration(mediaPlayer.getDuration()));
        play();
    }

    private void play() {
        mediaPlayer.start();
        playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        // Removing before posting keeps a single loop even when play is called while one already
        // runs.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    private void pause() {
        mediaPlayer.pause();
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        handler.removeCallbacks(progressUpdater);
        // Shows the paused position once, since the loop has stopped.
        updateProgress();
    }

    private void updateProgress() {
        if (mediaPlayer != null) {
            int position = mediaPlayer.getCurrentPosition();
            seekBar.setProgress(position);
            currentTimeView.setText(FormatUtils.formatDuration(position));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; the updater's setProgress calls arrive with fromUser false,
        // so they never seek the player back to where it already is.
        if (fromUser && mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
            currentTimeView.setText(FormatUtils.formatDuration(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paused whenever the screen leaves the foreground; playback does not resume by itself on
        // return.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending updates are removed before the release so none runs against a released player.
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
