/*
 * A FrameLayout stacking a TextureView for the picture under a centred play icon that is visible
 * only while paused. The playing flag, the icon and the progress loop change only through
 * setPlaying. setPlaying cancels any pending tick, schedules a new one when playing, and tells the
 * progress listener only on a real change. load must come before play, seek or restore, which do
 * nothing while no player exists. Saving is two-step: prepareForSave captures the position and
 * play state, and saveState writes that capture.
 */
package com.pribelio.videotomp3.videotrimmer.ui.player;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;

import java.io.File;

/**
 * Plays one video file with ExoPlayer on a TextureView. A tap toggles play and pause; while
 * playing, the position is reported about every 150 ms.
 */
public class MyVideoPlayer extends FrameLayout {

    /**
     * Bundle keys shared by saveState and restoreState.
     */
    private static final String KEY_POSITION = "my_video_player_position";
    private static final String KEY_PLAYING = "my_video_player_playing";
    private static final long PROGRESS_INTERVAL = 150;

    private TextureView textureView;
    private ImageView playButton;
    private SimpleExoPlayer player;
    private OnPlaybackCompleteListener completeListener;
    private OnPlaybackProgressListener progressListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startPosition;
    private long savedPosition;
    private boolean savedPlaying;
    private boolean playing;
    /**
     * Stored so load can apply the same repeat mode to a new player. Completion handling ignores
     * the end of playback while looping is set.
     */
    private boolean looping;

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the main looper and stops itself once playing turns false or the player is
            // gone.
            if (player != null && playing) {
                if (progressListener != null) {
                    progressListener.onProgress(player.getCurrentPosition());
                }
                // The listener may have paused or released the player.
                if (player != null && playing) {
                    handler.postDelayed(this, PROGRESS_INTERVAL);
                }
            }
        }
    };

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            // On reaching the end without looping, the play icon reappears and the completion
            // listener fires; a later play() rewinds to startPosition.
            if (state == Player.STATE_ENDED && !looping) {
                setPlaying(false);
                if (completeListener != null) {
                    completeListener.onPlaybackComplete();
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // A file that cannot be decoded just stays paused.
            setPlaying(false);
        }
    };

    public interface OnPlaybackCompleteListener {
        void onPlaybackComplete();
    }

    public interface OnPlaybackProgressListener {
        void onPlayStateChanged(boolean isPlaying);

        void onProgress(long timeMs);
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // The play icon is a 56 dp square.
        int size = (int) FormatUtils.dpToPx(56, context);
        playButton = new ImageView(context);
        playButton.setImageResource(R.drawable.ic_play);
        addView(playButton, new LayoutParams(size, size, Gravity.CENTER));

        // A tap anywhere on the view toggles playback, not only a tap on the icon.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    pause();
                } else {
                    play();
                }
            }
        });
    }

    public void load(String path, OnPlaybackCompleteListener listener) {
        // Releases any earlier player first, so loading again switches files without keeping the
        // old player. The completion listener is replaced, and the progress listener stays.
        release();
        completeListener = listener;
        player = new SimpleExoPlayer.Builder(getContext()).build();
        player.setVideoTextureView(textureView);
        player.addListener(playerListener);
        player.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(path))));
        // playWhenReady is left at its default of false, so nothing plays until play() is called.
        player.prepare();
    }

    public void setOnPlaybackProgressListener(OnPlaybackProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Where playback starts when nothing else was restored, and where play() rewinds to after
     * the end was reached.
     */
    public void setStartPosition(long positionMs) {
        startPosition = positionMs;
    }

    public void seekTo(long positionMs) {
        if (player != null) {
            // Negative positions are clamped to 0; a call before load is ignored.
            player.seekTo(Math.max(0, positionMs));
        }
    }

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public void play() {
        if (player == null) {
            return;
        }
        // After the end was reached, play restarts from startPosition instead of staying at the
        // end.
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            player.seekTo(startPosition);
        }
        player.setPlayWhenReady(true);
        // playing turns true immediately, before the player is ready, so the progress loop starts
        // at once.
        setPlaying(true);
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        setPlaying(false);
    }

    public void resumeFrom(long positionMs) {
        seekTo(positionMs);
        play();
    }

    /**
     * state is the bundle saveState filled, or null on first creation (then the start position
     * is used).
     */
    public void restoreState(Bundle state) {
        // A bundle without the position key is handled like first creation.
        if (state != null && state.containsKey(KEY_POSITION)) {
            seekTo(state.getLong(KEY_POSITION));
            // Resumes only if playback was running when saved; otherwise it stays paused at the
            // saved position.
            if (state.getBoolean(KEY_PLAYING)) {
                play();
            }
        } else {
            seekTo(startPosition);
        }
    }

    /**
     * Takes the position and play state that saveState writes.
     */
    public void prepareForSave() {
        // Reads the live player. After release, getCurrentPosition gives 0, so the capture must
        // come before that.
        savedPosition = getCurrentPosition();
        savedPlaying = playing;
    }

    public void saveState(Bundle outState) {
        // Writes the capture, not the live values. Without a prior prepareForSave, the defaults 0
        // and false are saved.
        outState.putLong(KEY_POSITION, savedPosition);
        outState.putBoolean(KEY_PLAYING, savedPlaying);
    }

    public void release() {
        // Stops the progress loop and reports a pause before the player goes away.
        setPlaying(false);
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            // Applied at once to a live player; otherwise the next load applies it.
            player.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        }
    }

    public void setPlayButtonImage(int resId) {
        playButton.setImageResource(resId);
    }

    private void setPlaying(boolean isPlaying) {
        // Removing first leaves at most one pending tick, even when setPlaying(true) is called
        // while already playing.
        handler.removeCallbacks(progressRunnable);
        playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (isPlaying) {
            handler.postDelayed(progressRunnable, PROGRESS_INTERVAL);
        }
        // A repeated call with the same state, such as pause() on a paused player, does not report
        // onPlayStateChanged again.
        if (playing != isPlaying) {
            playing = isPlaying;
            if (progressListener != null) {
                progressListener.onPlayStateChanged(isPlaying);
            }
        }
    }
}
