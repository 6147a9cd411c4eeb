/*
 * Checks that, with no ad available in tests, every ad slot takes its no-ad branch: the background
 * screen hides its ad card, the result screen leaves its container invisible, and showAd still
 * runs the completion callback.
 */
package com.pribelio.videotomp3.videotrimmer.ads;

import static com.pribelio.videotomp3.videotrimmer.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.TestSupport;
import com.pribelio.videotomp3.videotrimmer.activities.BackgroundActivity;
import com.pribelio.videotomp3.videotrimmer.activities.ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void everyAdAskTakesTheNoAdPath() {
        TestSupport.bindableService();
        BackgroundActivity background = Robolectric.buildActivity(BackgroundActivity.class,
                new Intent(app(), BackgroundActivity.class)).setup().get();
        assertEquals(View.GONE, background.findViewById(R.id.adsCard).getVisibility());

        File song = TestSupport.video("Music", "song.mp3", 1, 160, 120);
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
                ResultActivity.getResultIntentAfterConvertToMp3(app(), song.getPath())).setup().get();
        assertEquals(View.INVISIBLE, result.findViewById(R.id.container).getVisibility());

        // A one-element array lets the lambda set the flag; asserting right after showAd returns
        // shows the callback ran synchronously, before any ad could load.
        boolean[] finished = new boolean[1];
        AdManager.getInstance().showAd(result, () -> finished[0] = true);
        assertTrue(finished[0]);
    }
}
