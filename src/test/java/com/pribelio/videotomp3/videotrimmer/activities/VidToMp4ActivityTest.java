/*
 * Drives the MKV-to-MP4 screen end to end under Robolectric. It opens the screen from the intent
 * another activity starts and checks the file details it shows. It then picks a lower output
 * height from the popup list, narrows the time range in the set-time dialog and runs the
 * conversion through the background service. The result screen's intent carries the output path,
 * and the test reads that file's duration and height back, so it depends on real encoding, not
 * just on the labels.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import static com.pribelio.videotomp3.videotrimmer.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.TestSupport;
import com.pribelio.videotomp3.videotrimmer.services.BackgroundService;
import com.pribelio.videotomp3.videotrimmer.ui.dialog.SetTimeDialogFragment;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VidToMp4ActivityTest {

    @Test
    public void convertsTheSetRangeOfAnMkvToMp4AtTheChosenHeight() {
        // A 4-second 640x480 MKV: its 480 height caps the heights the popup offers, and its length
        // sets the initial 00:00:00 - 00:00:04 range.
        File video = TestSupport.video("Movies", "party.mkv", 4, 640, 480);
        BackgroundService service = TestSupport.bindableService();
        // start is called from a plain activity, and the screen is then built from the intent it
        // queued, so the extras start puts on that intent are what the screen reads.
        VidToMp4Activity.start(Robolectric.setupActivity(android.app.Activity.class), video.getPath());
        VidToMp4Activity activity = Robolectric.buildActivity(VidToMp4Activity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("party.mkv", "MKV", FormatUtils.formatFileSize(video.length()), "00:00:04",
                        "00:00:00 - 00:00:04", "480P"),
                Arrays.asList(text(activity, R.id.tv_file_name), text(activity, R.id.tv_format), text(activity, R.id.tv_size),
                        text(activity, R.id.tv_duration), text(activity, R.id.tv_selecting_range), text(activity, R.id.tv_resolution)));

        activity.findViewById(R.id.btn_edit_resolution).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.resolution_dialog_lv_resolution);
        ListAdapter adapter = list.getAdapter();
        List<Object> heights = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            heights.add(adapter.getItem(i));
        }
        // Only heights up to the source's 480 are listed, smallest first, so position 2 below is
        // 360.
        assertEquals(Arrays.asList(240, 320, 360, 480), heights);
        list.performItemClick(null, 2, 2);
        assertEquals("360P", text(activity, R.id.tv_resolution));
        assertTrue(!popup.isShowing());

        activity.findViewById(R.id.btn_edit_duration).performClick();
        TestSupport.idle(100);
        SetTimeDialogFragment dialog = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SetTimeDialogFragment) {
                dialog = (SetTimeDialogFragment) fragment;
            }
        }
        // The order tests the bounds: start-minus at 0 and end-plus at the full 4 s must leave the
        // range unchanged, or else start-plus and end-minus would not land on the expected 1 s and
        // 3 s.
        for (int id : new int[]{R.id.btn_start_minus, R.id.btn_end_plus, R.id.btn_start_plus, R.id.btn_end_minus}) {
            dialog.getView().findViewById(id).performClick();
        }
        assertEquals("00:00:01", ((TextView) dialog.getView().findViewById(R.id.tv_set_time_start)).getText().toString());
        dialog.getView().findViewById(R.id.btn_set_time_ok).performClick();
        TestSupport.idle(100);
        assertEquals("00:00:01 - 00:00:03", text(activity, R.id.tv_selecting_range));
        assertTrue(!dialog.isAdded());

        activity.findViewById(R.id.btn_convert).performClick();
        TestSupport.runBackground(service, 60000);
        Intent result = shadowOf(app()).getNextStartedActivity();
        assertEquals(ResultActivity.ACTION_CONVERT_VIDEO, result.getAction());
        String output = result.getStringExtra(ResultActivity.EXTRA_VIDEO_PATH);
        assertTrue(output, output.endsWith(".mp4"));
        // Trimming to 1–3 s leaves the output about 2000 ms shorter than the source, with 150 ms
        // of slack allowed.
        assertEquals(FileUtils.getDuration(video.getPath()) - 2000, FileUtils.getDuration(output), 150);
        assertEquals(360, FormatUtils.getVideoResolution(output));
    }

    private static String text(VidToMp4Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
