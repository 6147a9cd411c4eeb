/*
 * Converts synthetic video clips to audio through VidToAudioActivity and BackgroundService. The
 * first test narrows the range from both ends and checks the MP3 path and duration. It then checks
 * the default name for a file without an extension. The second test reads tags from the source,
 * edits two of them in the tag dialog, and picks a format and advanced options. It then probes the
 * output with ffmpeg to confirm the codec, sample rate, channels and tags.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import static com.pribelio.videotomp3.videotrimmer.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.TestSupport;
import com.pribelio.videotomp3.videotrimmer.services.BackgroundService;
import com.pribelio.videotomp3.videotrimmer.ui.rangeseekbar.RangeSeekBarLayout;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VidToAudioActivityTest {

    @Test
    public void convertsTheChosenRangeToMp3AndShowsIt() {
        File video = TestSupport.video("Movies", "holiday.mp4", 4, 320, 240);
        BackgroundService service = TestSupport.bindableService();
        VidToAudioActivity activity = open(video);
        // The default name is the file name without its extension.
        assertEquals("holiday", ((TextView) activity.findViewById(R.id.et_audio_name)).getText().toString());

        RangeSeekBarLayout range = activity.findViewById(R.id.rangeSeekBarLayout);
        View bar = range.getChildAt(range.getChildCount() - 1);
        // Pressing at x = 1 grabs the left handle and moves it to 30% of the width. The next drag
        // grabs the right handle at width - 1 and pulls it to 70%.
        TestSupport.drag(bar, 1, bar.getWidth() * 0.3f);
        TestSupport.drag(bar, bar.getWidth() - 1, bar.getWidth() * 0.7f);
        long length = range.getEndPosition() - range.getStartPosition();
        // 4000 is the clip's 4-second length in ms, so both ends must have moved inward.
        assertTrue(range.getStartPosition() > 0 && range.getEndPosition() < 4000);

        activity.findViewById(R.id.tv_convert).performClick();
        TestSupport.runBackground(service, 60000);

        Intent result = shadowOf(app()).getNextStartedActivity();
        assertEquals(ResultActivity.ACTION_CONVERT_TO_AUDIO, result.getAction());
        String output = result.getStringExtra(ResultActivity.EXTRA_AUDIO_PATH);
        assertTrue(output, output.startsWith(FileUtils.getAudioRootPath()) && output.endsWith(".mp3"));
        // The MP3 duration must match the chosen range within 150 ms.
        assertEquals(length, FileUtils.getDuration(output), 150);

        File bare = new File(new File(video.getParentFile(), "trip.2024"), "beach");
        bare.getParentFile().mkdirs();
        // The file is moved to a name without an extension inside a folder whose name has a dot.
        // The dot in the folder name must not be taken as the extension.
        assertTrue(video.renameTo(bare));
        activity = open(bare);
        assertEquals("beach", ((TextView) activity.findViewById(R.id.et_audio_name)).getText().toString());
    }

    @Test
    public void readsAndEditsTagsAndAppliesFormatChoices() throws Exception {
        // Source tags set in the clip must appear prefilled in the tag dialog.
        File video = TestSupport.video("Movies", "song.mp4", 4, 160, 120, "-metadata", "title=Sunrise",
                "-metadata", "artist=Ann", "-metadata", "album=Days", "-metadata", "genre=Jazz");
        BackgroundService service = TestSupport.bindableService();
        VidToAudioActivity activity = open(video);

        activity.findViewById(R.id.tv_audio_tag).performClick();
        AppCompatDialog tags = (AppCompatDialog) ShadowDialog.getLatestDialog();
        TestSupport.idle(100);
        TextView ok = tags.findViewById(R.id.btn_edit_tag_ok);
        // After layout the OK button must be wide enough for its padding plus its full label.
        assertTrue(ok.getWidth() >= ok.getPaddingLeft() + ok.getPaddingRight() + ok.getPaint().measureText(ok.getText().toString()));
        assertEquals(Arrays.asList("Sunrise", "Ann", "Days", "Jazz"), Arrays.asList(text(tags, R.id.et_tag_title),
                text(tags, R.id.et_tag_artist), text(tags, R.id.et_tag_album), text(tags, R.id.et_tag_genre)));
        ((TextView) tags.findViewById(R.id.et_tag_title)).setText("Morning");
        ((TextView) tags.findViewById(R.id.et_tag_artist)).setText("Bob");
        tags.findViewById(R.id.btn_edit_tag_ok).performClick();
        activity.findViewById(R.id.tv_audio_tag).performClick();
        // Reopening the dialog shows the edited artist, so the edits persist in the activity.
        assertEquals("Bob", text(ShadowDialog.getLatestDialog(), R.id.et_tag_artist));

        ((Spinner) activity.findViewById(R.id.spinner_audio_type)).setSelection(2);
        activity.findViewById(R.id.tv_advanced).performClick();
        AppCompatDialog format = (AppCompatDialog) ShadowDialog.getLatestDialog();
        TestSupport.idle(100);
        // The volume bar must have a real width once the dialog is laid out.
        assertTrue(format.findViewById(R.id.seek_bar_volume).getWidth() > 0);
        ((Spinner) format.findViewById(R.id.spinner_sample_rate)).setSelection(2);
        ((Spinner) format.findViewById(R.id.spinner_channels)).setSelection(0);
        ((Spinner) format.findViewById(R.id.spinner_speed)).setSelection(5);
        // Sample rate index 2, channel index 0 and speed index 5 give the 22050 Hz, mono and 2000
        // ms checked below. The speed choice halves the 4-second clip to 2000 ms.
        format.findViewById(R.id.btn_audio_format_ok).performClick();
        TestSupport.idle(100);

        activity.findViewById(R.id.tv_convert).performClick();
        TestSupport.runBackground(service, 60000);
        String output = shadowOf(app()).getNextStartedActivity().getStringExtra(ResultActivity.EXTRA_AUDIO_PATH);
        assertTrue(output, output.endsWith(".m4a"));
        assertEquals(2000, FileUtils.getDuration(output), 150);
        // Runs the ffmpeg binary found by JAVE's locator with only an input. ffmpeg then prints
        // stream and tag info and exits, and redirectErrorStream merges that output into the
        // stream read here.
        Process probe = new ProcessBuilder(new ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator().getExecutablePath(),
                "-hide_banner", "-i", output).redirectErrorStream(true).start();
        String info = new String(probe.getInputStream().readAllBytes());
        assertTrue(info, info.contains("Audio: aac") && info.contains("22050 Hz, mono"));
        // Title and artist carry the edits, album keeps the source value, and genre is not
        // checked.
        assertTrue(info, info.matches("(?s).*title +: Morning.*artist +: Bob.*album +: Days.*"));
    }

    /**
     * Builds the intent by hand with the input_path extra rather than through a starter method.
     */
    private static VidToAudioActivity open(File video) {
        return Robolectric.buildActivity(VidToAudioActivity.class,
                new Intent(app(), VidToAudioActivity.class).putExtra("input_path", video.getPath())).setup().get();
    }

    /**
     * Reads a TextView's text by id inside a dialog.
     */
    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
