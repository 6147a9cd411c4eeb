/*
 * Checks that both Mp3PlayerActivity starters, one taking a MediaItem and one taking a bare path,
 * build the same intent, then drives a player built from that intent. A five-second tone is
 * written to the audio folder and registered with ShadowMediaPlayer so the shadow player knows its
 * duration. The test reads the total-time label and the seek bar maximum, then idles to let
 * playback move. It toggles play/pause twice to show that progress freezes while paused and grows
 * again after resuming.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import static com.pribelio.videotomp3.videotrimmer.TestSupport.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.TestSupport;
import com.pribelio.videotomp3.videotrimmer.model.MediaItem;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Mp3PlayerActivityTest {

    @Test
    public void bothStartersOpenThePlayerWhichPlaysPausesAndShowsPosition() {
        File song = new File(FileUtils.getAudioRootPath(), "song.mp3");
        TestSupport.ffmpeg(song, Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=5"));
        // Without this entry ShadowMediaPlayer has no info for the path. MediaInfo(5000, 0) gives
        // a 5000 ms duration and no preparation delay, which is where the 5000 checked below comes
        // from.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaItem item = new MediaItem();
        item.setPath(song.getPath());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Mp3PlayerActivity.startPlayer(caller, item);
        Intent fromStudio = shadowOf(app()).getNextStartedActivity();
        Mp3PlayerActivity.startPlayer((Context) caller, song.getPath());
        Intent fromResult = shadowOf(app()).getNextStartedActivity();
        // Comparing the toUri(0) strings compares action, component and extras in one go, so both
        // starters must put the path under the same key.
        assertEquals(fromStudio.toUri(0), fromResult.toUri(0));

        Mp3PlayerActivity player = Robolectric.buildActivity(Mp3PlayerActivity.class, fromStudio).setup().get();
        TextView time = player.findViewById(R.id.mp3_player_current_time);
        assertEquals(FormatUtils.formatDuration(5000), ((TextView) player.findViewById(R.id.mp3_player_total_time)).getText().toString());
        SeekBar seekBar = player.findViewById(R.id.mp3_player_seek_bar);
        assertEquals(5000, seekBar.getMax());
        TestSupport.idle(2000);
        // After idling 2000 ms the position should be near 2000; the 500 ms tolerance absorbs the
        // gap between the player's update ticks and the idle.
        assertEquals(2000, seekBar.getProgress(), 500);
        assertEquals(FormatUtils.formatDuration(seekBar.getProgress()), time.getText().toString());

        player.findViewById(R.id.mp3_player_play_pause).performClick();
        int paused = seekBar.getProgress();
        TestSupport.idle(2000);
        // While paused, a further 2000 ms of idling must leave the seek bar exactly where it was.
        assertEquals(paused, seekBar.getProgress());
        player.findViewById(R.id.mp3_player_play_pause).performClick();
        TestSupport.idle(1000);
        // After resuming for 1000 ms, only a 500 ms gain is required, leaving slack for the update
        // interval.
        assertTrue(seekBar.getProgress() >= paused + 500);
    }
}
