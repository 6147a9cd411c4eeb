/*
 * Plays one local video file with ExoPlayer, taking its path from the launching intent and
 * finishing when the path is missing or rejected. onCreate reads the intent, then sets up the
 * toolbar, the system bars and the player view, then builds and prepares the player. onPause and
 * onResume pause and resume playback through the playWhenReady and playbackPosition fields, which
 * saved instance state also carries across recreation. The controller's visibility decides whether
 * the system bars show, and the decoded video size picks the screen orientation. Unless the
 * preview-only extra is set, a menu item deletes the file after confirmation and finishes with a
 * result.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.video.VideoListener;
import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.model.MediaItem;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;
import com.pribelio.videotomp3.videotrimmer.ui.dialog.ConfirmDialog;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

public class VideoPlayerActivity extends AppCompatActivity {

    /**
     * The first two keys are intent extras written by the startPlayer methods; the other three are
     * bundle keys shared by saveInstance and getInstanceState.
     */
    public static final String KEY_PLAY_PATH            = "play_path";
    public static final String KEY_PREVIEW_ONLY         = "key_preview_only";
    private static final String KEY_PLAY_WHEN_READY     = "play_when_ready";
    private static final String KEY_WINDOW              = "window";
    private static final String KEY_POSITION            = "position";

    private PlayerView playerView;
    private SimpleExoPlayer simpleExoPlayer;
    private DefaultTrackSelector trackSelector;

    /**
     * pause stores playWhenReady and playbackPosition and play applies them again. currentWindow
     * is only recorded, saved and restored; play never hands it to the player.
     */
    private boolean playWhenReady;
    private int currentWindow               = 0;
    private long playbackPosition           = 0;
    private String videoPath;

    /**
     * Written in initializePlayer from the file's rotation metadata and read in
     * onVideoSizeChanged.
     */
    private boolean isPortraitVideo         = false;

    /**
     * finish() only schedules the close, so onCreate still runs the rest of its setup with this
     * path afterwards. With a null intent, videoPath stays null and nothing finishes.
     */
    private void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            this.videoPath = intent.getStringExtra(KEY_PLAY_PATH);

            if (this.videoPath == null || !FileUtils.isValidFile(this.videoPath)) {
                finish();
            }
        }
    }

    /**
     * Hides both bars and lays the content out behind them; the controller visibility listener
     * calls this whenever the controller hides.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void initContents() {
        playerView = findViewById(R.id.video_view);
        // With every system UI flag cleared the bars are back on screen; only then is
        // playerView.showController() called.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                playerView.showController();
            }
        });
    }

    /**
     * The title comes from videoPath, so getData has to run before this.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(FileUtils.getFileName(videoPath));
        }
    }

    /**
     * Steps run in order: bandwidth meter and data source factory, track selector, player,
     * progressive source for videoPath, listeners, and finally view binding and prepare.
     * playWhenReady is set to true here for a fresh start; onRestoreInstanceState runs after
     * onCreate and can replace it before onResume reads it.
     */
    private void initializePlayer() {
        /*
         * Create a default TrackSelector
         * */
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "mediaPlayerSample"), bandwidthMeter);
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        /*
        * Create the player
        * */
        simpleExoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();

        playWhenReady = true;

        /*
         * Create the media source
         * */
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoPath));
        // The listener only forwards to the interface default and adds no handling of its own.
        videoSource.addEventListener(new Handler(), new MediaSourceEventListener() {
            @Override
            public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                MediaSourceEventListener.super.onLoadError(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData, error, wasCanceled);
            }
        });

        String rotationDegree = FileUtils.getRotation(videoPath);
        // A rotation of "90" or "270" gives true; "0", any other value, or null gives false.
        isPortraitVideo = rotationDegree != null && (rotationDegree.equals("270") || rotationDegree.equals("90"));

        /* keep the screen on while playing and close on errors */
        simpleExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The flag follows the requested play state, not the playback state, so the screen
                // also stays on while buffering or after the clip has ended, as long as play is
                // requested.
                if (playWhenReady) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Only source, renderer and unexpected errors show a message. Any other type still
                // finishes the activity.
                switch (error.type) {
                    case ExoPlaybackException.TYPE_SOURCE:
                        Toast.makeText(VideoPlayerActivity.this, R.string.error_decoder, Toast.LENGTH_SHORT).show();
                        break;
                    case ExoPlaybackException.TYPE_RENDERER:
                        Toast.makeText(VideoPlayerActivity.this, R.string.error_connection, Toast.LENGTH_SHORT).show();
                        break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        Toast.makeText(VideoPlayerActivity.this, R.string.error_render, Toast.LENGTH_SHORT).show();
                        break;
                }
                finish();
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Player.EventListener.super.onIsLoadingChanged(isLoading);
            }

            @Override
            public void onPositionDiscontinuity(int positionDiscontinuityReason) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Player.EventListener.super.onTimelineChanged(timeline, reason);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
                Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onLoadingChanged(boolean loading) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

        });

        simpleExoPlayer.addVideoListener(new VideoListener() {
            @Override
            public void onSurfaceSizeChanged(int width, int height) {
                VideoListener.super.onSurfaceSizeChanged(width, height);
            }

            @Override
            public void onRenderedFirstFrame() {

            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                //video's resolutions for landscape orientation
                if (width > height && !isPortraitVideo) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        // The controller hides itself after 3000 ms without interaction, which in turn hides the
        // bars through the listener below.
        playerView.setControllerShowTimeoutMs(3000);
        // Hiding the controller always hides the bars. Showing it brings the bars back only once
        // playback has ended, so they stay hidden during playback. Without an action bar the
        // listener does nothing.
        playerView.setControllerVisibilityListener(visibility -> {
            if (getSupportActionBar() == null) return;
            if (visibility == View.VISIBLE) {
                if (simpleExoPlayer.getPlaybackState() == Player.STATE_ENDED)
                    showSystemUI();
            } else
                hideSystemUI();
        });
        playerView.setPlayer(simpleExoPlayer);
        playerView.requestFocus();
        // Neither the position nor the state is reset here; the starting position and play flag
        // are applied later by play() in onResume.
        simpleExoPlayer.prepare(videoSource, false, false);
    }

    /**
     * On confirm, a successful delete shows a toast, sets result code 12 and finishes. A failed
     * delete only shows an error toast and dismisses, leaving the player open.
     */
    private void requestDeleteFile() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.title_delete_file));
        dialog.setMessage(getString(R.string.message_delete_file));
        dialog.setDialogEventListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                if (FileUtils.deleteFile(videoPath)) {
                    Toast.makeText(VideoPlayerActivity.this, getString(R.string.deleted_file_success), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    setResult(12);
                    finish();
                } else {
                    Toast.makeText(VideoPlayerActivity.this, getString(R.string.delete_file_error), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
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
     * Keeps the layout flags but drops the hide flags, so the bars reappear over the content
     * without the layout shifting.
     */
    private void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Opens the player for a result.
     *
     * @param act   the instance of activity
     * @param mediaItem  the media item
     */
    public static void startPlayer(Activity act, MediaItem mediaItem) {
        // A caller started this way receives request code 11 in onActivityResult, together with
        // result code 12 after a successful delete.
        Intent intent = new Intent(act, VideoPlayerActivity.class);
        intent.putExtra(KEY_PLAY_PATH, mediaItem.getPath());
        act.startActivityForResult(intent, 11);
    }

    /**
     * Opens the player in preview-only mode.
     *
     * @param ctx        Context
     * @param videoPath  Path of video
     */

    public static void startPlayer(Context ctx, String videoPath) {
        // This variant starts without a result, and the preview flag keeps the delete menu from
        // being inflated.
        Intent intent = new Intent(ctx, VideoPlayerActivity.class);
        intent.putExtra(KEY_PLAY_PATH, videoPath);
        intent.putExtra(KEY_PREVIEW_ONLY, true);
        ctx.startActivity(intent);
    }

    /**
     * With no bundle, playback restarts from position 0 and plays. Otherwise the saved values
     * return; getInt and getLong give 0 for absent keys, and the play flag falls back to true.
     */
    public void getInstanceState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            currentWindow = 0;
            playbackPosition = 0;
            playWhenReady = true;
        } else {
            currentWindow = savedInstanceState.getInt(KEY_WINDOW);
            playbackPosition = savedInstanceState.getLong(KEY_POSITION);
            playWhenReady = savedInstanceState.getBoolean(KEY_PLAY_WHEN_READY, true);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData must come before initToolbar, which needs the title, and before
        // initializePlayer, which needs the URI. initContents must come before initializePlayer
        // because it assigns playerView.
        setContentView(R.layout.activity_video_player_fragment);
        getData();
        initToolbar();
        showSystemUI();
        initContents();
        initializePlayer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete menu appears unless the intent carries the preview-only flag as true.
        if (getIntent() == null || !getIntent().getBooleanExtra(KEY_PREVIEW_ONLY, false))
            getMenuInflater().inflate(R.menu.video_player_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the player field is null, so any later pause or play call does nothing.
        releasePlayer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Only the delete item is handled here; every item, this one included, is still passed
            // to super.
            case R.id.action_delete:
                requestDeleteFile();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the current position and play flag before pausing, so onResume can continue from
        // the same spot.
        pause();
    }

    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        getInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Seeks to playbackPosition: 0 on a first start, the restored value after recreation, or
        // the point that pause recorded.
        play(playbackPosition);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // saveInstance fills outState before super stores it.
        super.onSaveInstanceState(saveInstance(outState));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves exactly like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Keeps the position and whether the player was playing, for play to restore, then pauses it.
     */
    public void pause() {
        if (simpleExoPlayer != null) {
            playWhenReady = simpleExoPlayer.getPlayWhenReady();
            playbackPosition = simpleExoPlayer.getCurrentPosition();
            simpleExoPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * The argument is the seek target; whether playback starts comes from the playWhenReady field,
     * not from a parameter.
     */
    public void play(long currentPosition) {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(playWhenReady);
            simpleExoPlayer.seekTo(currentPosition);
        }
    }

    public void releasePlayer() {
        if (simpleExoPlayer != null) {
            // Must read the position before release() and the nulling. After this, pause, play and
            // releasePlayer do nothing.
            updateStartPosition();
            simpleExoPlayer.release();
            simpleExoPlayer = null;
            trackSelector = null;
        }
    }

    public Bundle saveInstance(Bundle outState) {
        outState.putInt(KEY_WINDOW, currentWindow);
        // The play flag is the one pause kept, as the player itself is paused by now. The
        // position is read from simpleExoPlayer directly, unlike the null-checked methods around it.
        outState.putBoolean(KEY_PLAY_WHEN_READY, playWhenReady);
        outState.putLong(KEY_POSITION, simpleExoPlayer.getCurrentPosition());
        return outState;
    }

    /**
     * Records both the position and the window index. In this class only releasePlayer calls it,
     * just before the player is released.
     */
    public void updateStartPosition() {
        if (simpleExoPlayer != null) {
            playbackPosition = simpleExoPlayer.getCurrentPosition();
            currentWindow = simpleExoPlayer.getCurrentWindowIndex();
        }
    }
}
