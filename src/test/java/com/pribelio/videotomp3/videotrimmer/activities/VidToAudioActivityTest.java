package com.pribelio.videotomp3.videotrimmer.activities;

import static com.pribelio.videotomp3.videotrimmer.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.TestSupport;
import com.pribelio.videotomp3.videotrimmer.services.BackgroundService;
import com.pribelio.videotomp3.videotrimmer.ui.rangeseekbar.RangeSeekBarLayout;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VidToAudioActivityTest {

    @Test
    public void convertsTheChosenRangeToMp3AndShowsIt() {
        File video = TestSupport.video("Movies", "holiday.mp4", 4, 320, 240);
        BackgroundService service = TestSupport.bindableService();
        VidToAudioActivity activity = Robolectric.buildActivity(VidToAudioActivity.class,
                new Intent(app(), VidToAudioActivity.class).putExtra("input_path", video.getPath())).setup().get();
        assertEquals("holiday", ((TextView) activity.findViewById(R.id.et_audio_name)).getText().toString());

        RangeSeekBarLayout range = activity.findViewById(R.id.rangeSeekBarLayout);
        View bar = range.getChildAt(range.getChildCount() - 1);
        TestSupport.drag(bar, 1, bar.getWidth() * 0.3f);
        TestSupport.drag(bar, bar.getWidth() - 1, bar.getWidth() * 0.7f);
        long length = range.getEndPosition() - range.getStartPosition();
        assertTrue(range.getStartPosition() > 0 && range.getEndPosition() < 4000);

        activity.findViewById(R.id.tv_convert).performClick();
        TestSupport.runBackground(service, 60000);

        Intent result = shadowOf(app()).getNextStartedActivity();
        assertEquals(ResultActivity.ACTION_CONVERT_TO_AUDIO, result.getAction());
        String output = result.getStringExtra(ResultActivity.EXTRA_AUDIO_PATH);
        assertTrue(output, output.startsWith(FileUtils.getAudioRootPath()) && output.endsWith(".mp3"));
        assertEquals(length, FileUtils.getDuration(output), 150);
    }
}
