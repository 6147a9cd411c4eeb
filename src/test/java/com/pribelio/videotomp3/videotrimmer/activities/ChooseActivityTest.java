/*
 * Exercises ChooseActivity's album and video lists over real files made with ffmpeg. open starts
 * the activity for one action and waits for the asynchronous list to fill. tap, row, text and rows
 * then read or click positions in whichever adapter is current, moving from albums to videos when
 * an album is tapped. Every test builds its files first with videos, then opens, taps, and reads
 * the next started screen through next, which checks its class.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.TestSupport;
import com.pribelio.videotomp3.videotrimmer.choosemedia.adapters.ChooseVideoAdapter;
import com.pribelio.videotomp3.videotrimmer.model.MediaItem;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChooseActivityTest {

    /**
     * Set by open and replaced on every call, so the helpers always act on the latest screen.
     */
    private ChooseActivity activity;
    private RecyclerView list;

    private static void await(BooleanSupplier done) {
        TestSupport.await(done, 6000);
        // The extra 20 ms lets rows bound after the condition turned true be laid out; a timeout
        // does not fail here.
        TestSupport.idle(20);
    }

    /** beach.mp4 (now) and party.mkv (two days ago) in Movies, cat.3gp in DCIM, then copies in Movies. */
    private static File videos(int copies) throws Exception {
        // Every file is a copy of one 1-second 160x120 clip, so only names, folders and times
        // differ; with copies set to 10, Movies ends up holding twelve videos.
        File beach = TestSupport.video("Movies", "beach.mp4", 1, 160, 120);
        File party = new File(beach.getParentFile(), "party.mkv");
        Files.copy(beach.toPath(), party.toPath());
        // 2 * 86400000 ms is two days, which puts party.mkv under a different date header than
        // beach.mp4.
        party.setLastModified(System.currentTimeMillis() - 2 * 86400000L);
        // DCIM is a sibling of Movies under external storage, which gives a second album.
        File cat = new File(new File(beach.getParentFile().getParentFile(), "DCIM"), "cat.3gp");
        cat.getParentFile().mkdirs();
        Files.copy(beach.toPath(), cat.toPath());
        for (int i = 0; i < copies; i++) {
            // Copies are named copy0.m4v, copy1.m4v and so on.
            Files.copy(beach.toPath(), new File(beach.getParentFile(), "copy" + i + ".m4v").toPath());
        }
        return beach;
    }

    private void open(String action) {
        Activity home = Robolectric.setupActivity(Activity.class);
        // A plain Activity is the caller, so its recorded start is ChooseActivity's intent
        // carrying action.
        ChooseActivity.start(home, action);
        activity = Robolectric.buildActivity(ChooseActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        list = activity.findViewById(R.id.list_select_media);
        // The list fills asynchronously; waiting for an adapter and bound children lets the later
        // row lookups find holders.
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);
    }

    private View row(int position) {
        // Scrolling first binds the holder, because findViewHolderForAdapterPosition gives null
        // for a position that is not laid out.
        list.scrollToPosition(position);
        TestSupport.idle(20);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int position) {
        // This is noted before clicking because a tap on an album swaps in a ChooseVideoAdapter
        // asynchronously, and only that case needs a wait.
        boolean album = !(list.getAdapter() instanceof ChooseVideoAdapter);
        row(position).performClick();
        if (album) {
            await(() -> list.getAdapter() instanceof ChooseVideoAdapter && list.getChildCount() > 0);
        }
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private String rows() {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int type = list.getAdapter().getItemViewType(i);
            // Each item adds its view type, followed by the name for type 1 rows only; "3
            // 1beach.mp4 3 1party.mkv" means two date headers, each above one video.
            rows.append(type).append(type == 1 ? text(i, R.id.choose_video_name) : "").append(' ');
        }
        return rows.toString().trim();
    }

    private void viewMode(int index) {
        RecyclerView.Adapter<?> before = list.getAdapter();
        activity.findViewById(R.id.action_view_mode).performClick();
        TestSupport.idle(100);
        // The popup is the newest window in WindowManagerGlobal's private mViews list, reached by
        // reflection; its first children are followed down to the ListView of modes.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        View popup = windows.get(windows.size() - 1);
        while (!(popup instanceof ListView)) {
            popup = ((ViewGroup) popup).getChildAt(0);
        }
        ((ListView) popup).performItemClick(null, index, 0);
        // A mode change installs a new adapter, so waiting for a different instance confirms the
        // switch.
        await(() -> list.getAdapter() != before && list.getChildCount() > 0);
    }

    private Intent next(Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Uri picked(File file) {
        // Builds an external-storage document Uri whose id is primary: followed by folder/name,
        // such as primary:Movies/beach.mp4, as a document picker would return it.
        return DocumentsContract.buildDocumentUri("com.android.externalstorage.documents",
                "primary:" + file.getParentFile().getName() + "/" + file.getName());
    }

    @Test
    public void showsAlbumsAndTheirVideosByDayAsListOrGridAndFiltersByName() throws Exception {
        File beach = videos(0);
        open(ChooseActivity.ACTION_SINGLE_CHOICE_FOR_TRIM);
        // Albums come DCIM first, each with its video count.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("DCIM 1 videos", text(0, R.id.choose_album_name) + " " + text(0, R.id.choose_album_count));
        assertEquals("Movies 2 videos", text(1, R.id.choose_album_name) + " " + text(1, R.id.choose_album_count));

        tap(1);
        assertEquals("3 1beach.mp4 3 1party.mkv", rows());
        assertEquals(FormatUtils.formatDate(beach.lastModified()), text(0, R.id.choose_header_date));
        viewMode(1);
        // Grid mode (index 1) shows type 2 cells without names, and the header at position 0 takes
        // three spans.
        assertEquals("3 2 3 2", rows());
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(0));
        viewMode(0);
        assertEquals("3 1beach.mp4 3 1party.mkv", rows());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("BEA", false);
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("3 1beach.mp4", rows());

        tap(1);
        Intent trim = next(TrimCompressActivity.class);
        // A trim choice opens TrimCompressActivity with input_path set and is_trim true.
        assertEquals(beach.getAbsolutePath(), trim.getStringExtra("input_path"));
        assertTrue(trim.getBooleanExtra("is_trim", false));
    }

    @Test
    public void singleChoiceTapsAndFilePicksOpenTheNextScreen() throws Exception {
        File beach = videos(0);
        open(ChooseActivity.ACTION_SINGLE_CHOICE_FOR_COMPRESS);
        // Movies is album 1, and position 3 is party.mkv, after beach.mp4's header and row and
        // then its own header.
        tap(1);
        tap(3);
        Intent compress = next(TrimCompressActivity.class);
        assertTrue(compress.getStringExtra("input_path").endsWith("party.mkv"));
        assertFalse(compress.getBooleanExtra("is_trim", true));

        open(ChooseActivity.ACTION_SINGLE_CHOICE_FOR_AUDIO);
        tap(0);
        tap(1);
        // DCIM is album 0, and position 1 is its only video, cat.3gp.
        assertTrue(next(VidToAudioActivity.class).getStringExtra("input_path").endsWith("cat.3gp"));

        open(ChooseActivity.ACTION_SINGLE_CHOICE_MP4_EXCLUDED);
        // This action leaves beach.mp4 out, so Movies counts one video.
        assertEquals("Movies 1 videos", text(1, R.id.choose_album_name) + " " + text(1, R.id.choose_album_count));
        tap(1);
        assertEquals("3 1party.mkv", rows());
        tap(1);
        assertTrue(next(VidToMp4Activity.class).getStringExtra("input_path").endsWith("party.mkv"));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_browse_external_file).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_browse_external_file, 0);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, browse.getAction());
        // The picked document comes back as an OPEN_DOCUMENT result; a confirming dialog appears,
        // and its positive button opens TrimCompressActivity for trimming with the file's absolute
        // path.
        shadowOf(activity).receiveResult(browse, Activity.RESULT_OK, new Intent().setData(picked(beach)));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(20);
        Intent trim = next(TrimCompressActivity.class);
        assertEquals(beach.getAbsolutePath(), trim.getStringExtra("input_path"));
        assertTrue(trim.getBooleanExtra("is_trim", false));

        open(ChooseActivity.ACTION_MULTI_CHOICE_FOR_COMPRESS);
        ClipData clip = ClipData.newRawUri("videos", picked(beach));
        clip.addItem(new ClipData.Item(picked(new File(beach.getParentFile(), "party.mkv"))));
        Intent picks = new Intent();
        picks.setClipData(clip);
        // Two picked Uris in ClipData go straight to onActivityResult with request code 22 and
        // reach MultiCompressActivity in pick order as media_items.
        activity.onActivityResult(22, Activity.RESULT_OK, picks);
        ArrayList<MediaItem> items = next(MultiCompressActivity.class).getParcelableArrayListExtra("media_items");
        assertEquals("beach.mp4 party.mkv", items.get(0).getName() + " " + items.get(1).getName());
    }

    @Test
    public void multiChoiceSelectsUpToTenAndOpensMultiCompressWithThem() throws Exception {
        videos(10);
        open(ChooseActivity.ACTION_MULTI_CHOICE_FOR_COMPRESS);
        TextView done = activity.findViewById(R.id.button_select_media);
        assertFalse(done.isEnabled());
        tap(1);
        // Positions 1 to 12 skip type 3 header rows, so more than ten videos are tapped; the count
        // stops at 10/10 and the extra tap shows the limit toast.
        for (int i = 1; i <= 12; i++) {
            if (list.getAdapter().getItemViewType(i) != 3) {
                tap(i);
            }
        }
        assertEquals("Done (10/10)", done.getText().toString());
        assertEquals("You can choose up to 10 videos", ShadowToast.getTextOfLatestToast());
        // Tapping a selected video clears it, taking 10/10 to 9/10.
        tap(1);
        assertEquals("Done (9/10)", done.getText().toString());

        // Back returns to the album list, whose Movies row reports the nine kept selections;
        // reopening the album shows the same nine boxes checked.
        activity.onBackPressed();
        assertEquals("9 selected", text(1, R.id.choose_album_selected));
        tap(1);
        int checked = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) != 3) {
                checked += ((CheckBox) row(i).findViewById(R.id.choose_video_check)).isChecked() ? 1 : 0;
            }
        }
        assertEquals(9, checked);

        // Done passes all nine items to MultiCompressActivity and finishes the chooser.
        done.performClick();
        assertEquals(9, next(MultiCompressActivity.class).<MediaItem>getParcelableArrayListExtra("media_items").size());
        assertTrue(activity.isFinishing());
    }
}
