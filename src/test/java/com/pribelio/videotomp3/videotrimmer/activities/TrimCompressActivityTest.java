/*
 * Drives TrimCompressActivity in both modes with synthetic clips and BackgroundService. In trim
 * mode the left handle of the range bar is dragged, and the saved clip's duration must match the
 * chosen range. In compress mode the choice list is read, its radio buttons are checked for single
 * selection, and the 360 row is saved. The result intent must carry a 360-line output, and
 * ResultActivity's single row must show the original and compressed sizes.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import static com.pribelio.videotomp3.videotrimmer.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.TestSupport;
import com.pribelio.videotomp3.videotrimmer.model.EditResult;
import com.pribelio.videotomp3.videotrimmer.services.BackgroundService;
import com.pribelio.videotomp3.videotrimmer.ui.itemview.SingleResultItemView;
import com.pribelio.videotomp3.videotrimmer.ui.rangeseekbar.RangeSeekBarLayout;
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
public class TrimCompressActivityTest {

    /**
     * start's intent is caught from a throwaway caller and replayed into buildActivity, so the
     * trim flag travels exactly as start packs it.
     */
    private TrimCompressActivity open(File video, boolean trim) {
        TrimCompressActivity.start(Robolectric.setupActivity(android.app.Activity.class), video.getPath(), trim);
        return Robolectric.buildActivity(TrimCompressActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void trimsTheChosenRange() {
        File video = TestSupport.video("Movies", "walk.mp4", 4, 320, 240);
        BackgroundService service = TestSupport.bindableService();
        TrimCompressActivity activity = open(video, true);
        RangeSeekBarLayout range = activity.findViewById(R.id.trim_range_bar);
        // The last child of the layout is the bar that takes the drag gestures.
        View bar = range.getChildAt(range.getChildCount() - 1);
        // Pressing at x = 1 grabs the left handle, and dragging to a quarter of the width moves
        // the start off zero.
        TestSupport.drag(bar, 1, bar.getWidth() * 0.25f);
        // The range length in ms is taken before saving; the trimmed file's duration must match it
        // within 150 ms.
        long length = range.getEndPosition() - range.getStartPosition();
        assertTrue(range.getStartPosition() > 0);

        activity.findViewById(R.id.btn_trim_compress_save).performClick();
        TestSupport.runBackground(service, 60000);
        Intent result = shadowOf(app()).getNextStartedActivity();
        assertEquals(ResultActivity.ACTION_TRIM_VIDEO, result.getAction());
        assertEquals(length, FileUtils.getDuration(result.getStringExtra(ResultActivity.EXTRA_VIDEO_PATH)), 150);
    }

    @Test
    public void compressesAtTheCheckedChoiceAndShowsBothSizes() {
        // A 640x480 clip at 4M yields three choices: 480, 360 and 240. Each has a percent label,
        // and the first is checked by default.
        File video = TestSupport.video("Movies", "sea.mp4", 4, 640, 480, "-b:v", "4M");
        BackgroundService service = TestSupport.bindableService();
        TrimCompressActivity activity = open(video, false);
        RecyclerView choices = activity.findViewById(R.id.rv_compress_choices);
        TestSupport.idle(100);
        assertEquals(Arrays.asList("480P -40%", "360P -50%", "240P -75%"), rows(choices));
        assertEquals(Arrays.asList(true, false, false), checks(choices));
        // Tapping the third row must move the single check there; the later tap on the second row
        // moves it again.
        choices.getChildAt(2).performClick();
        TestSupport.idle(100);
        assertEquals(Arrays.asList(false, false, true), checks(choices));
        choices.getChildAt(1).performClick();
        TestSupport.idle(100);
        assertEquals(Arrays.asList(false, true, false), checks(choices));

        activity.findViewById(R.id.btn_trim_compress_save).performClick();
        TestSupport.runBackground(service, 60000);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(ResultActivity.ACTION_COMPRESS_VIDEO, intent.getAction());
        String output = ((EditResult) intent.getParcelableExtra(ResultActivity.EXTRA_FILE_RESULT)).getOutputPath();
        // The saved file is 360 lines high, the checked choice.
        assertEquals(360, FormatUtils.getVideoResolution(output));
        // It must also be under 70% of the input size, so compression really reduced it.
        assertTrue(new File(output).length() < video.length() * 0.7);

        // The same intent opens ResultActivity, whose first row is a SingleResultItemView showing
        // both sizes.
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        SingleResultItemView view = (SingleResultItemView) ((ViewGroup) screen.findViewById(R.id.layout)).getChildAt(0);
        assertEquals(FormatUtils.formatFileSize(video.length()),
                ((TextView) view.findViewById(R.id.single_result_original_size)).getText().toString());
        assertEquals(FormatUtils.formatFileSize(new File(output).length()),
                ((TextView) view.findViewById(R.id.single_result_compressed_size)).getText().toString());
    }

    /**
     * Joins each row's resolution and percent labels with a space, giving strings such as "360P
     * -50%".
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tvResolution)).getText() + " " + ((TextView) row.findViewById(R.id.tvPercent)).getText());
        }
        return rows;
    }

    /**
     * Lists the radio state of each laid-out row in order.
     */
    private static List<Boolean> checks(RecyclerView list) {
        List<Boolean> checks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            checks.add(((RadioButton) list.getChildAt(i).findViewById(R.id.radioButton)).isChecked());
        }
        return checks;
    }
}
