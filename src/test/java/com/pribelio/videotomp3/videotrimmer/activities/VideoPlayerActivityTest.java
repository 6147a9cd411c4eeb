/*
 * Checks the video player screen under Robolectric, with a real player decoding generated clips.
 * The first test follows playback through pause, resume and recreation, expecting the position to
 * survive and play-or-pause to come back as the user left it. It then deletes the file from the
 * toolbar menu. The others check that a preview opened from the trim result has no delete action,
 * and that an unreadable file ends in the decoder error toast and a closed screen.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import static com.pribelio.videotomp3.videotrimmer.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void playsKeepsPositionAndDeletesAfterConfirming() {
        File video = TestSupport.video("Movies", "clip.mp4", 3, 320, 240);
        Intent intent = new Intent(app(), VideoPlayerActivity.class).putExtra(VideoPlayerActivity.KEY_PLAY_PATH, video.getPath());
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity activity = controller.get();
        Player player = ready(activity);
        assertEquals("clip.mp4", activity.getSupportActionBar().getTitle().toString());
        assertEquals(3000, player.getDuration(), 200);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        player.seekTo(1500);
        // Playback was running before this pause, so resume is expected to start it again at the
        // 1500 ms spot, within 300 ms.
        controller.pause();
        assertFalse(player.getPlayWhenReady());
        controller.resume();
        assertEquals(1500, ready(activity).getCurrentPosition(), 300);
        assertTrue(player.getPlayWhenReady());
        // Now the user pauses first, so after the pause-resume cycle and after recreate the player
        // must stay paused at 2000 ms; the screen keeps the user's own choice rather than always
        // resuming.
        player.setPlayWhenReady(false);
        player.seekTo(2000);
        controller.pause().resume();
        assertEquals(2000, ready(activity).getCurrentPosition(), 300);
        activity = controller.recreate().get();
        player = ready(activity);
        assertEquals(2000, player.getCurrentPosition(), 300);
        assertFalse(player.getPlayWhenReady());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion runs only after the positive button and a main-looper idle, and the screen is
        // then expected to finish with result code 12.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        assertEquals(12, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewFromTheTrimResultHasNoDelete() {
        File video = TestSupport.video("Movies", "clip.mp4", 1, 160, 120);
        // The play button of a result screen built for a trim queues the player intent, which is
        // then used to build the player, so the extras the result screen adds decide whether the
        // delete action appears.
        Robolectric.buildActivity(ResultActivity.class, ResultActivity.getResultIntentAfterTrim(app(), video.getPath()))
                .setup().get().findViewById(R.id.video_result_play).performClick();
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_delete));
        assertTrue(video.exists());
    }

    @Test
    public void unreadableVideoShowsTheErrorAndCloses() throws Exception {
        File broken = new File(app().getExternalFilesDir(null), "broken.mp4");
        Files.write(broken.toPath(), "not a video".getBytes());
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent(app(),
                VideoPlayerActivity.class).putExtra(VideoPlayerActivity.KEY_PLAY_PATH, broken.getPath())).setup().get();
        // The error arrives asynchronously from the player, so the test polls for finishing for up
        // to 10 s before checking the toast.
        TestSupport.await(activity::isFinishing, 10000);
        assertTrue(activity.isFinishing());
        assertEquals(app().getString(R.string.error_decoder), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fetches the player the view is bound to and waits up to 10 s for STATE_READY; checking that
     * the screen is not finishing makes a decoding error fail here with a clear assertion.
     */
    private static Player ready(VideoPlayerActivity activity) {
        Player player = ((PlayerView) activity.findViewById(R.id.video_view)).getPlayer();
        TestSupport.await(() -> player.getPlaybackState() == Player.STATE_READY, 10000);
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertFalse(activity.isFinishing());
        return player;
    }
}
