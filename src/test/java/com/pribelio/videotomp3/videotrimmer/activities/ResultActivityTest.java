/*
 * Exercises ResultActivity's routing and its share, play, delete and back actions. getResultIntent
 * must choose an action from the EditResult flags and the number of results, and return null for
 * an empty list. Share tiles come from fake targets registered per MIME type, with at most three
 * app tiles plus a "more" tile. Delete goes through a confirmation dialog and removes originals
 * only. Back always starts HomeActivity with an action naming the studio to open. Each test
 * reopens the activity through the route and open helpers.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import static com.pribelio.videotomp3.videotrimmer.TestSupport.app;
import static com.pribelio.videotomp3.videotrimmer.activities.ResultActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.TestSupport;
import com.pribelio.videotomp3.videotrimmer.config.AppPreferences;
import com.pribelio.videotomp3.videotrimmer.helpers.share.ShareTarget;
import com.pribelio.videotomp3.videotrimmer.model.EditResult;
import com.pribelio.videotomp3.videotrimmer.ui.dialog.RateDialog;
import com.pribelio.videotomp3.videotrimmer.ui.dialog.ShareBottomSheetDialog;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    @Before
    public void forgetOtherTestsStorage() throws Exception {
        // FileProvider caches its parsed path setup in the static sCache map. Each test gets fresh
        // storage folders, so a cached entry could point content URIs at an earlier test's
        // folders. Reflection clears the map before every test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * 'a' marks audio, 't' trimmed and 'c' compressed. Any other character, such as 'v', leaves
     * all three flags false, which routes as a plain video conversion.
     */
    private static EditResult result(String in, String out, char kind) {
        EditResult result = new EditResult(in);
        result.setPath(out);
        result.setAudio(kind == 'a');
        result.setTrimmed(kind == 't');
        result.setCompressed(kind == 'c');
        return result;
    }

    /**
     * Also asserts the action chosen for these results, so each open call doubles as a routing
     * check.
     */
    private static Intent route(String action, EditResult... results) {
        Intent intent = ResultActivity.getResultIntent(app(), new ArrayList<>(Arrays.asList(results)));
        assertEquals(action, intent.getAction());
        return intent;
    }

    private static ResultActivity open(String action, EditResult... results) {
        return Robolectric.buildActivity(ResultActivity.class, route(action, results)).setup().get();
    }

    /**
     * Fails unless the next started activity is the expected screen, and returns its intent so
     * callers can read extras.
     */
    private static Intent next(Class<?> screen) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(new ComponentName(app(), screen), intent.getComponent());
        return intent;
    }

    /**
     * Clicks the positive button of the newest AlertDialog, then idles so work posted by the click
     * finishes before the caller checks files.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
    }

    /**
     * Back must start HomeActivity with the given action and finish the result screen.
     */
    private static void backOpensHome(ResultActivity result, String action) {
        result.onBackPressed();
        assertEquals(action, next(HomeActivity.class).getAction());
        assertTrue(result.isFinishing());
    }

    @Test
    public void routesTrimAndMp4ConversionByKindAndNothingToNull() {
        // Trimmed results and plain conversions both carry their output path in EXTRA_VIDEO_PATH.
        assertEquals("/t.mp4", route(ACTION_TRIM_VIDEO, result("/v.mp4", "/t.mp4", 't')).getStringExtra(EXTRA_VIDEO_PATH));
        assertEquals("/m.mp4", route(ACTION_CONVERT_VIDEO, result("/v.avi", "/m.mp4", 'v')).getStringExtra(EXTRA_VIDEO_PATH));
        assertNull(ResultActivity.getResultIntent(app(), new ArrayList<>()));

        TestSupport.shareTargets("video/*", "a.app", "b.app", "c.app", "d.app");
        // The output path does not exist, so tapping an app tile or the more tile must start
        // nothing and show no dialog.
        LinearLayout tiles = open(ACTION_TRIM_VIDEO, result("/v.mp4", "/gone.mp4", 't')).findViewById(R.id.layout_share);
        tiles.getChildAt(0).performClick();
        tiles.getChildAt(3).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void audioResultSharesThroughThreeTilesAndMorePlaysAndGoesBackToAudioStudio() throws Exception {
        // Five audio targets are registered out of order; the first tile is still a.app. The
        // single video target must not appear, since only four audio tiles are expected.
        TestSupport.shareTargets("audio/*", "e.app", "d.app", "c.app", "b.app", "a.app");
        TestSupport.shareTargets("video/*", "v.app");
        File audio = new File(FileUtils.getAudioRootPath(), "song.mp3");
        TestSupport.ffmpeg(audio, Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=2"));
        long count = AppPreferences.getInstance().getLong(RateDialog.KEY_RESULT_COUNT, 0);
        ResultActivity result = open(ACTION_CONVERT_TO_AUDIO, result("/v.mp4", audio.getPath(), 'a'));
        // Opening a result raises the rate dialog's result counter by exactly one.
        assertEquals(count + 1, AppPreferences.getInstance().getLong(RateDialog.KEY_RESULT_COUNT, 0));

        LinearLayout tiles = result.findViewById(R.id.layout_share);
        // Five targets give three app tiles plus the more tile at index 3. The sheet opened from
        // it lists all five.
        assertEquals(4, tiles.getChildCount());
        assertEquals("a.app", ((ShareTarget) tiles.getChildAt(0).getTag()).packageName);
        assertEquals(TAG_MORE_APP, tiles.getChildAt(3).getTag());

        tiles.getChildAt(1).performClick();
        Intent send = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(new ComponentName("b.app", "b.app.Send"), send.getComponent());
        // The receiving app needs the read grant to open the content URI it is sent.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a FileProvider content URI whose path ends in the file's folder and name.
        assertTrue(uri.toString(), uri.toString().startsWith("content://com.pribelio.videotomp3.videotrimmer.fileprovider/")
                && uri.getPath().endsWith("/VideoToMp3/Audio/song.mp3"));

        tiles.getChildAt(3).performClick();
        assertEquals(5, ((ViewGroup) ((ShareBottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.share_sheet_list)).getChildCount());

        result.findViewById(R.id.mp3_result_play).performClick();
        // Play opens Mp3PlayerActivity with the output path under KEY_PLAY_PATH.
        assertEquals(audio.getPath(), next(Mp3PlayerActivity.class).getStringExtra(Mp3PlayerActivity.KEY_PLAY_PATH));
        backOpensHome(result, HomeActivity.ACTION_OPEN_MY_AUDIO_STUDIO);
    }

    @Test
    public void compressResultsShowAllTilesPlayDeleteOriginalsAndGoBackToVideoStudio() throws Exception {
        // Exactly three video targets fit without a more tile, so the row has three children.
        TestSupport.shareTargets("video/*", "a.app", "b.app", "c.app");
        File in = TestSupport.video("Movies", "in.mp4", 2, 320, 240);
        File out = TestSupport.video("VideoToMp3/Video", "out.mp4", 2, 160, 120);
        ResultActivity single = open(ACTION_COMPRESS_VIDEO, result(in.getPath(), out.getPath(), 'c'));
        assertEquals(3, ((LinearLayout) single.findViewById(R.id.layout_share)).getChildCount());
        single.findViewById(R.id.single_result_play).performClick();
        assertEquals(out.getPath(), next(VideoPlayerActivity.class).getStringExtra(VideoPlayerActivity.KEY_PLAY_PATH));
        single.findViewById(R.id.single_result_delete).performClick();
        confirm();
        // Delete removes the original input and keeps the compressed output.
        assertTrue(!in.exists() && out.exists());
        backOpensHome(single, HomeActivity.ACTION_OPEN_MY_VIDEO_STUDIO);

        File in2 = TestSupport.video("Movies", "in2.mp4", 1, 320, 240);
        File out2 = TestSupport.video("VideoToMp3/Video", "out2.mp4", 1, 160, 120);
        ResultActivity multi = open(ACTION_COMPRESS_MULTI_VIDEO, result(in.getPath(), out.getPath(), 'c'),
                result(in2.getPath(), out2.getPath(), 'c'));
        ((LinearLayout) multi.findViewById(R.id.layout_share)).getChildAt(2).performClick();
        assertEquals(2, shadowOf(app()).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        multi.findViewById(R.id.compress_result_delete).performClick();
        confirm();
        // Deletes in2 while keeping out2. The first original, in, was already removed by the
        // single-result delete above.
        assertTrue(!in2.exists() && out2.exists());

        File in3 = new File(in2.getParentFile(), "in3.mp4");
        File failed = new File(in2.getParentFile(), "failed.mp4");
        // Copies are used so the originals exist on disk for the delete to act on.
        Files.copy(out2.toPath(), in3.toPath());
        Files.copy(out2.toPath(), failed.toPath());
        open(ACTION_COMPRESS_MULTI_VIDEO, result(in3.getPath(), out2.getPath(), 'c'), result(failed.getPath(), "/none.mp4", 'c'))
                .findViewById(R.id.compress_result_delete).performClick();
        confirm();
        // The second result's output, /none.mp4, does not exist, so its original, failed,
        // survives. Only originals whose output exists are deleted.
        assertTrue(!in3.exists() && failed.exists());
    }
}
