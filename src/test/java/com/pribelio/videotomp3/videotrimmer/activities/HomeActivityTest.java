/*
 * Checks HomeActivity's entry buttons, its two studio tabs and which tab each starting action
 * selects. open builds the activity with an action and drops the activity start made during setup,
 * so each later getNextStartedActivity returns only what a click started. tab reads the pager's
 * current page.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import static com.pribelio.videotomp3.videotrimmer.TestSupport.app;
import static com.pribelio.videotomp3.videotrimmer.activities.ChooseActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.config.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private ActivityController<HomeActivity> open(String action) {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app(), HomeActivity.class).setAction(action)).setup();
        // Discards whatever was started while HomeActivity was set up.
        shadowOf(app()).getNextStartedActivity();
        return home;
    }

    private static int tab(HomeActivity home) {
        return ((ViewPager) home.findViewById(R.id.home_view_pager)).getCurrentItem();
    }

    @Test
    public void entriesOpenEachChooserAndSettingsUnderMyStudio() {
        long before = System.currentTimeMillis();
        HomeActivity home = open(null).get();
        // Opening stores last_time_used in AppPreferences at or after the time taken just before.
        assertTrue(AppPreferences.getInstance().getLong("last_time_used", 0) >= before);

        int[] entries = {R.id.home_video_to_mp3, R.id.home_video_to_mp4, R.id.home_trim_video,
                R.id.home_compress_video, R.id.home_multi_compress};
        String[] actions = {ACTION_SINGLE_CHOICE_FOR_AUDIO, ACTION_SINGLE_CHOICE_MP4_EXCLUDED, ACTION_SINGLE_CHOICE_FOR_TRIM,
                ACTION_SINGLE_CHOICE_FOR_COMPRESS, ACTION_MULTI_CHOICE_FOR_COMPRESS};
        // entries and actions pair by index, so each click must start ChooseActivity with the
        // action in the same slot.
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            Intent next = shadowOf(app()).getNextStartedActivity();
            assertEquals(new ComponentName(app(), ChooseActivity.class), next.getComponent());
            assertEquals(actions[i], next.getAction());
        }
        home.findViewById(R.id.home_setting).performClick();
        assertEquals(new ComponentName(app(), SettingActivity.class), shadowOf(app()).getNextStartedActivity().getComponent());

        TabLayout tabs = home.findViewById(R.id.home_tabs);
        // There are two tabs, the second labelled MP3, with page 0 shown first.
        assertEquals(2, tabs.getTabCount());
        assertEquals("MP3", tabs.getTabAt(1).getText().toString());
        assertEquals(0, tab(home));
    }

    @Test
    public void studioActionsOpenTheirTabAndRemindersOpenHome() {
        ActivityController<HomeActivity> home = open(HomeActivity.ACTION_OPEN_MY_AUDIO_STUDIO);
        assertEquals(1, tab(home.get()));
        // newIntent reaches the same running instance and switches it back to page 0.
        home.newIntent(new Intent(app(), HomeActivity.class).setAction(HomeActivity.ACTION_OPEN_MY_VIDEO_STUDIO));
        assertEquals(0, tab(home.get()));
        // Any other action, such as found or missing, leaves home open on page 0.
        for (String reminder : new String[]{"found", "missing"}) {
            HomeActivity shown = open(reminder).get();
            assertFalse(shown.isFinishing());
            assertEquals(0, tab(shown));
        }
    }
}
