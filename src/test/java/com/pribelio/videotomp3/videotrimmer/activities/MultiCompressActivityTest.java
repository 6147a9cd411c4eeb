/*
 * Runs a two-video batch compression from list to result screen. Two synthetic clips are listed in
 * MultiCompressActivity, the third resolution choice is picked, and saving hands the work to
 * BackgroundService. A listener records each progress report together with how many files the
 * video output folder holds at that moment. The test then checks that progress rises steadily
 * across the whole batch, that ResultActivity receives one EditResult per video, and that the
 * compress row shows the summed original and compressed sizes.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import static com.pribelio.videotomp3.videotrimmer.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.TestSupport;
import com.pribelio.videotomp3.videotrimmer.model.EditResult;
import com.pribelio.videotomp3.videotrimmer.model.MediaItem;
import com.pribelio.videotomp3.videotrimmer.services.BackgroundService;
import com.pribelio.videotomp3.videotrimmer.ui.itemview.CompressResultItemView;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.itangqi.waveloadingview.WaveLoadingView;

@RunWith(RobolectricTestRunner.class)
public class MultiCompressActivityTest {

    @Test
    public void compressesEachVideoAsOneBatchWithProgressAcrossIt() {
        ArrayList<MediaItem> items = new ArrayList<>();
        long total = 0;
        // The smaller video comes first: the choices must still follow the larger one.
        for (int height : new int[]{240, 480}) {
            // Width is height * 4 / 3, giving 320x240 and 640x480 frames. The 3M bitrate makes the
            // inputs large enough that compressing them must shrink them.
            File video = TestSupport.video("Movies", height + ".mp4", 3, height * 4 / 3, height, "-b:v", "3M");
            MediaItem item = new MediaItem();
            item.setPath(video.getPath());
            items.add(item);
            // Sums the input sizes for the original-size label checked at the end.
            total += video.length();
        }
        BackgroundService service = TestSupport.bindableService();
        List<int[]> reports = new ArrayList<>();
        service.addListener(new BackgroundService.BackgroundCallback() {
            @Override
            public void onBackgroundProgressChanged(int progress) {
                // Counting the folder at each report shows which video is being encoded: the count
                // reaches 2 once the second output file exists.
                reports.add(new int[]{progress, new File(FileUtils.getVideoRootPath()).list().length});
            }

            @Override
            public void onBackgroundFinished(ArrayList<EditResult> results) {
            }

            @Override
            public void onBackgroundCancel() {
            }
        });
        MultiCompressActivity.start(Robolectric.setupActivity(android.app.Activity.class), items);
        MultiCompressActivity activity = Robolectric.buildActivity(MultiCompressActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.layout_multi_compress_videos)).getChildCount());
        // Lets the choice list lay out its rows, so getChildAt returns real rows.
        TestSupport.idle(100);
        ViewGroup choices = activity.findViewById(R.id.rv_multi_compress_choices);
        // The top choice is named after the 480-line video even though it is second in the list.
        assertEquals("480P", text((ViewGroup) choices.getChildAt(0), R.id.tvResolution));
        // Picks the third row; every output below must be 240 lines high, so that is the
        // resolution this row gives.
        choices.getChildAt(2).performClick();

        activity.findViewById(R.id.btn_multi_compress_save).performClick();
        ActivityController<BackgroundActivity> background = TestSupport.runBackground(service, 120000);

        int last = 0;
        boolean secondHalf = false;
        for (int[] report : reports) {
            assertTrue(report[0] >= last);
            // Each video owns half the bar: the first covers 0 to 50. A value above 50 is only
            // allowed once the second output file exists.
            assertTrue("progress " + report[0] + " before the second video", report[0] <= 50 || report[1] == 2);
            // Needs at least one report strictly between 50 and 100, so the second video reports
            // its own progress instead of jumping straight to 100.
            secondHalf |= report[0] > 50 && report[0] < 100;
            last = report[0];
        }
        assertTrue(secondHalf && last == 100);
        // The BackgroundActivity driven by runBackground must also show 100 on its wave view.
        assertEquals(100, background.get().<WaveLoadingView>findViewById(R.id.waveLoadingView).getProgressValue());

        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(ResultActivity.ACTION_COMPRESS_MULTI_VIDEO, intent.getAction());
        ArrayList<EditResult> results = intent.getParcelableArrayListExtra(ResultActivity.EXTRA_MULTI_FILE_RESULT);
        assertEquals(2, results.size());
        long compressed = 0;
        for (EditResult result : results) {
            // Both outputs are 240 lines, including the clip that was already 240 high.
            assertEquals(240, FormatUtils.getVideoResolution(result.getOutputPath()));
            compressed += new File(result.getOutputPath()).length();
        }
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        CompressResultItemView view = (CompressResultItemView) ((ViewGroup) screen.findViewById(R.id.layout)).getChildAt(0);
        assertEquals(FormatUtils.formatFileSize(total), text(view, R.id.compress_result_original_size));
        assertEquals(FormatUtils.formatFileSize(compressed), text(view, R.id.compress_result_compressed_size));
        // The summary must contain ":2 ", the count of compressed videos followed by a space.
        assertTrue(compressed < total && text(view, R.id.compress_result_summary).contains(":2 "));
    }

    /**
     * Reads a TextView's text by id inside a row or list item.
     */
    private static String text(ViewGroup view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
