/*
 * Opens SettingActivity and taps its about, privacy and rate rows in turn, reading the activity
 * each tap starts. The About and Policy intents are launched to check their content. The rate
 * row's dialog must, on its positive button, open a view intent on the store page for the app's
 * own package.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import static com.pribelio.videotomp3.videotrimmer.TestSupport.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Returns null when the tap started nothing, which makes the following getComponent call
     * throw.
     */
    private static Intent click(SettingActivity settings, int row) {
        settings.findViewById(row).performClick();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void rowsOpenAboutPolicyAndRating() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        Intent about = click(settings, R.id.layout_about);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        TextView version = Robolectric.buildActivity(AboutActivity.class, about).setup().get().findViewById(R.id.txtVersion);
        // The version label must equal R.string.version formatted with this exact value, so it
        // changes with the build's version name.
        assertEquals(app().getString(R.string.version, "1.1.1_armv7"), version.getText().toString());

        Intent policy = click(settings, R.id.layout_term_privacy);
        assertEquals(PolicyActivity.class.getName(), policy.getComponent().getClassName());
        TextView text = Robolectric.buildActivity(PolicyActivity.class, policy).setup().get().findViewById(R.id.policy_text);
        // Only the opening words of the policy text are checked.
        assertTrue(text.getText().toString().startsWith("This privacy policy"));

        click(settings, R.id.layout_rate);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so work posted by the positive button runs before the started activity is read.
        TestSupport.idle(100);
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The view intent's data is the store details page for this package.
        assertEquals("market://details?id=" + app().getPackageName(), store.getDataString());
    }
}
