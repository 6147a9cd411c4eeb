/*
 * Launches SplashActivity twice through the package's launch intent, within one test so the state
 * left by the first launch carries over. The first launch must show no ad and reach HomeActivity
 * within 2000 ms. The later launch must put a NativeAdView in the ad container while adsLayout
 * stays hidden, and must still be waiting after 2000 ms. It reaches HomeActivity once a further
 * 3000 ms have passed.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import static com.pribelio.videotomp3.videotrimmer.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.matrixad.ads.nativead.NativeAdView;
import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstLaunchSkipsTheAdAndLaterLaunchTriesOneBeforeHome() {
        SplashActivity first = launch();
        assertEquals(0, ((ViewGroup) first.findViewById(R.id.ads_container)).getChildCount());
        TestSupport.idle(2000);
        assertHome(first);

        SplashActivity later = launch();
        ViewGroup ads = later.findViewById(R.id.ads_container);
        assertTrue(ads.getChildAt(0) instanceof NativeAdView);
        assertEquals(View.GONE, later.findViewById(R.id.adsLayout).getVisibility());
        TestSupport.idle(2000);
        // Nothing started yet shows the later launch waits longer than the first one did.
        assertNull(shadowOf(app()).getNextStartedActivity());
        TestSupport.idle(3000);
        assertHome(later);
    }

    private static SplashActivity launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /**
     * Home must be the next started activity, and the splash must finish itself.
     */
    private static void assertHome(SplashActivity splash) {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
