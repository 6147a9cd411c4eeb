/*
 * Checks how MediaLoader turns an album into list rows: a header row before each day's items,
 * newest day first, with selection restored from a map keyed by path. Items are given as
 * three-character names whose second and third digits set the day and the hour, and each load's
 * result is rendered as a compact string.
 */
package com.pribelio.videotomp3.videotrimmer.loader;

import static com.pribelio.videotomp3.videotrimmer.TestSupport.app;
import static org.junit.Assert.assertEquals;

import com.pribelio.videotomp3.videotrimmer.TestSupport;
import com.pribelio.videotomp3.videotrimmer.model.Album;
import com.pribelio.videotomp3.videotrimmer.model.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediaLoaderTest {

    /**
     * Noon of a day counted in seconds; the hour digit adds at most 9 hours, so each item stays in
     * the day its day digit names.
     */
    private static final long NOON = 20000 * 86400L + 43200;

    private List<MediaItem> loaded;

    /** An album of videos newest first, as the store gives it: names with their day and hour after NOON. */
    private static Album album(String... names) {
        Album album = new Album("Movies");
        for (String name : names) {
            MediaItem item = new MediaItem();
            item.setName(name);
            item.setPath("/storage/Movies/" + name + ".mp4");
            // For d75 this gives NOON + 7 * 86400 + 5 * 3600.
            item.setDate(NOON + (name.charAt(1) - '0') * 86400L + (name.charAt(2) - '0') * 3600L);
            album.getItems().add(item);
        }
        return album;
    }

    private String load(Album album, Map<String, MediaItem> selected) throws InterruptedException {
        loaded = null;
        new MediaLoader(app(), new MediaLoader.MediaLoadListener() {
            @Override
            public void onMediaPreload() {
            }

            @Override
            public void onMediaLoaded(List<MediaItem> items) {
                loaded = items;
            }
        }, selected, MediaLoader.MediaType.VIDEOS_FROM_ALBUMS).execute(album);
        // The rows arrive through the listener, so the test polls for them for up to 5 s.
        TestSupport.await(() -> loaded != null, 5000);
        StringBuilder rows = new StringBuilder();
        for (MediaItem item : loaded) {
            // Headers print as H plus their day offset from NOON; items print their name, with *
            // when selected.
            rows.append(item.isHeader ? "H" + (item.getDate() - NOON) / 86400 : item.getName() + (item.isSelected() ? "*" : "")).append(' ');
        }
        return rows.toString().trim();
    }

    @Test
    public void aHeaderStandsJustBeforeEachDaysItemsNewestDayFirst() throws Exception {
        assertEquals("H7 d75 d71 H3 d32 H0 d02 d00", load(album("d75", "d71", "d32", "d02", "d00"), null));
        assertEquals("H0 d03", load(album("d03"), null));
    }

    @Test
    public void theSelectionIsRestoredByPathWhenAnAlbumIsReopened() throws Exception {
        Map<String, MediaItem> selected = new HashMap<>();
        Album first = album("d51", "d12");
        // The key comes from a separate Album, so the * on d12 proves matching is by path, not by
        // object.
        selected.put(first.getItems().get(1).getPath(), first.getItems().get(1));
        assertEquals("H5 d51 H1 d12*", load(album("d51", "d12"), selected));
    }
}
