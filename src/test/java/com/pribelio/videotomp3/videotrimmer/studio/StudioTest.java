/*
 * Checks the studio tabs of the home screen: the video list and the MP3 list show saved files
 * newest first, and each row can be played, shared to an app filtered by MIME type, renamed or
 * deleted. Share targets are registered before launch, so the share sheet has exactly one app per
 * type. Every list check waits for the loader to finish, and the video test also checks that
 * coming back from the player reloads the list.
 */
package com.pribelio.videotomp3.videotrimmer.studio;

import static com.pribelio.videotomp3.videotrimmer.TestSupport.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.TestSupport;
import com.pribelio.videotomp3.videotrimmer.activities.HomeActivity;
import com.pribelio.videotomp3.videotrimmer.activities.Mp3PlayerActivity;
import com.pribelio.videotomp3.videotrimmer.activities.VideoPlayerActivity;
import com.pribelio.videotomp3.videotrimmer.ui.dialog.ShareBottomSheetDialog;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StudioTest {

    private static HomeActivity home() throws Exception {
        // One app per MIME type, so sharedTo can tell from the single entry whether a file was
        // shared as video or as audio.
        TestSupport.shareTargets("video/*", "video.app");
        TestSupport.shareTargets("audio/*", "audio.app");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Discards any activity start queued during launch, so later getNextStartedActivity calls
        // see the row taps.
        shadowOf(app()).getNextStartedActivity();
        return home;
    }

    private static RecyclerView list(HomeActivity home, int id, int count) throws InterruptedException {
        RecyclerView list = home.findViewById(id);
        View progress = ((View) list.getParent()).findViewById(R.id.studio_progress);
        // Waits up to 15 s until the list has the expected row count and the progress view is
        // hidden.
        TestSupport.await(() -> list.getChildCount() == count && progress.getVisibility() != View.VISIBLE, 15000);
        assertEquals(count, list.getChildCount());
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void options(RecyclerView list, int row, int entry) {
        list.getChildAt(row).findViewById(R.id.studio_item_options).performClick();
        ListView menu = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
        // In the tests below, entry 1 is rename and entry 0 is delete.
        menu.performItemClick(null, entry, menu.getAdapter().getItemId(entry));
    }

    private static String sharedTo(RecyclerView list) {
        list.getChildAt(0).findViewById(R.id.studio_item_share).performClick();
        ShareBottomSheetDialog sheet = (ShareBottomSheetDialog) ShadowDialog.getLatestDialog();
        // The sheet is dismissed first; its views stay readable after dismissal.
        sheet.dismiss();
        LinearLayout apps = sheet.findViewById(R.id.share_sheet_list);
        assertEquals(1, apps.getChildCount());
        return ((TextView) apps.getChildAt(0).findViewById(R.id.share_sheet_label)).getText().toString();
    }

    @Test
    public void videosNewestFirstPlayShareRenameDeleteAndReloadAfterThePlayer() throws Exception {
        File old = TestSupport.video("VideoToMp3/Video", "old.mp4", 1, 160, 120);
        File last = TestSupport.video("VideoToMp3/Video", "last.mp4", 2, 160, 120);
        // 100 s older, so newest-first order puts last.mp4 in row 0.
        old.setLastModified(last.lastModified() - 100000);
        HomeActivity home = home();
        RecyclerView videos = list(home, R.id.studio_list_videos, 2);
        assertEquals("last.mp4", text(videos, 0, R.id.studio_item_name));
        assertEquals(FormatUtils.formatDuration(2000), text(videos, 0, R.id.studio_item_duration));
        assertEquals(FormatUtils.formatFileSize(last.length()), text(videos, 0, R.id.studio_item_size));
        assertEquals("old.mp4", text(videos, 1, R.id.studio_item_name));

        videos.getChildAt(0).performClick();
        ShadowActivity.IntentForResult play = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(new ComponentName(app(), VideoPlayerActivity.class), play.intent.getComponent());
        // Started for result with request code 11; the same code is fed back later to trigger the
        // reload.
        assertEquals(11, play.requestCode);
        assertEquals(last.getPath(), play.intent.getStringExtra(VideoPlayerActivity.KEY_PLAY_PATH));

        assertEquals("video.app", sharedTo(videos));

        options(videos, 0, 1);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.rename_edit);
        // The field is prefilled with the name without its extension.
        assertEquals("last", name.getText().toString());
        // An empty name and the name of an existing file are refused: the dialog stays open and
        // the field gets an animation, which clearAnimation resets before each try so the check
        // sees a new one.
        for (String refused : new String[]{"", "old"}) {
            name.setText(refused);
            name.clearAnimation();
            rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(rename.isShowing() && name.getAnimation() != null);
        }
        assertTrue(last.exists() && old.exists());
        name.setText("trip");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        File trip = new File(last.getParent(), "trip.mp4");
        assertTrue(!rename.isShowing() && !last.exists() && trip.exists());
        assertTrue(text(videos, 0, R.id.studio_item_name).startsWith("trip"));

        options(videos, 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        assertFalse(old.exists());
        list(home, R.id.studio_list_videos, 1);

        // Removing the file outside the app and then returning result 12 must reload the list,
        // which comes back empty and shows the empty view.
        trip.delete();
        shadowOf(home).callOnActivityResult(play.requestCode, 12, null);
        list(home, R.id.studio_list_videos, 0);
        assertEquals(View.VISIBLE, ((View) videos.getParent()).findViewById(R.id.studio_empty).getVisibility());
    }

    @Test
    public void audioTabPlaysSharesAsAudioAndRenamesKeepingTheExtension() throws Exception {
        File song = new File(FileUtils.getAudioRootPath(), "song.mp3");
        TestSupport.ffmpeg(song, Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=3"));
        HomeActivity home = home();
        ((ViewPager) home.findViewById(R.id.home_view_pager)).setCurrentItem(1);
        // The pager was moved to page 1, the MP3 tab, before this wait.
        RecyclerView songs = list(home, R.id.studio_list_mp3, 1);

        songs.getChildAt(0).performClick();
        // Unlike a video row, a song row starts its player without asking for a result.
        Intent play = shadowOf(app()).getNextStartedActivity();
        assertEquals(new ComponentName(app(), Mp3PlayerActivity.class), play.getComponent());
        assertEquals(song.getPath(), play.getStringExtra(Mp3PlayerActivity.KEY_PLAY_PATH));

        assertEquals("audio.app", sharedTo(songs));

        options(songs, 0, 1);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_edit)).setText("tune");
        // Checked right after the click with no idling, so the rename must finish within the click
        // and keep .mp3.
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(!song.exists() && new File(song.getParent(), "tune.mp3").exists());
    }
}
