/*
 * Drives a video-to-MP4 conversion from VidToMp4Activity through BackgroundActivity and
 * BackgroundService, checking progress, cancel, running on after the activity is gone, and the
 * finished notification. convert fills the shared service field that each test then inspects.
 * outputs counts files in the video root to tell whether a partial result was kept or deleted.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import static com.pribelio.videotomp3.videotrimmer.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.TestSupport;
import com.pribelio.videotomp3.videotrimmer.services.BackgroundService;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

import me.itangqi.waveloadingview.WaveLoadingView;

@RunWith(RobolectricTestRunner.class)
public class BackgroundActivityTest {

    private BackgroundService service;

    /**
     * Order matters: the service binder is registered before the convert click, and the activity
     * start and service start that the click records are then delivered by hand; the returned
     * controller's activity is already set up.
     */
    private ActivityController<BackgroundActivity> convert(int seconds) {
        // The clip is mpeg4 at 640x480; sixty seconds keeps encoding running through the checks,
        // while two lets it finish quickly.
        File video = TestSupport.video("Movies", "long.mp4", seconds, 640, 480, "-c:v", "mpeg4");
        service = TestSupport.bindableService();
        VidToMp4Activity.start(Robolectric.setupActivity(android.app.Activity.class), video.getPath());
        Robolectric.buildActivity(VidToMp4Activity.class, shadowOf(app()).getNextStartedActivity()).setup().get()
                .findViewById(R.id.btn_convert).performClick();
        ActivityController<BackgroundActivity> controller = Robolectric.buildActivity(BackgroundActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 1);
        return controller;
    }

    private static void await(BooleanSupplier condition) {
        TestSupport.await(condition, 60000);
        // Asserting after the wait turns a timeout into a failure.
        assertTrue(condition.getAsBoolean());
    }

    private static Notification notification() {
        // Returns the notification posted under id 2120, or null once it is cancelled.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2120);
    }

    private static int outputs() {
        // The count is 1 while a conversion writes its output and 0 after cancel or stop removes
        // it.
        return new File(FileUtils.getVideoRootPath()).list().length;
    }

    @Test
    public void showsRisingProgressAndCancelStopsAndDeletesTheOutput() throws Exception {
        BackgroundActivity activity = convert(60).get();
        ViewGroup flying = activity.findViewById(R.id.layout_animation);
        TestSupport.idle(300);
        // After 300 ms the animation layout holds four children, and the second has started to
        // appear.
        assertTrue(flying.getChildCount() == 4 && flying.getChildAt(1).getAlpha() > 0);
        WaveLoadingView wave = activity.findViewById(R.id.waveLoadingView);
        await(() -> wave.getProgressValue() > 0);
        int first = wave.getProgressValue();
        // A second, larger value shows that progress keeps updating rather than being set once.
        await(() -> wave.getProgressValue() > first);
        assertTrue(service.isRunning() && outputs() == 1);

        activity.findViewById(R.id.cancel_btn).performClick();
        // Cancel must stop the service, finish the activity without opening another screen, delete
        // the partial output and remove the notification.
        TestSupport.idle(BackgroundActivity.MIN_ENCODER_TIME);
        assertTrue(activity.isFinishing() && !service.isRunning());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(0, outputs());
        assertNull(notification());
    }

    @Test
    public void runsOnInTheBackgroundUntilTheNotificationStopsIt() throws Exception {
        ActivityController<BackgroundActivity> controller = convert(60);
        controller.get().findViewById(R.id.run_background_btn).performClick();
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        // Destroying the activity shows that encoding goes on without it; progress past 6 proves
        // the service kept working.
        controller.destroy();
        await(() -> service.getProgress() > 6);
        assertTrue(service.isRunning() && outputs() == 1);

        PendingIntent stop = notification().actions[0].actionIntent;
        assertTrue(shadowOf(stop).isServiceIntent());
        // The notification's first action is a service PendingIntent; its saved intent, delivered
        // by hand with startId 2, stops the work and deletes the output.
        service.onStartCommand(shadowOf(stop).getSavedIntent(), 0, 2);
        assertTrue(!service.isRunning() && outputs() == 0);
        assertNull(notification());
    }

    @Test
    public void theFinishedNotificationOpensTheResult() throws Exception {
        ViewGroup flying = convert(2).get().findViewById(R.id.layout_animation);
        await(() -> !service.isRunning());
        // The animation layout is emptied once the conversion finishes.
        assertEquals(0, flying.getChildCount());
        Intent result = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(ResultActivity.ACTION_CONVERT_VIDEO, result.getAction());
        // The content intent must open ResultActivity for ACTION_CONVERT_VIDEO on a non-empty
        // output file.
        assertTrue(new File(result.getStringExtra(ResultActivity.EXTRA_VIDEO_PATH)).length() > 0);
    }
}
