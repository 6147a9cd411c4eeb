/*
 * Builds real media with the ffmpeg binary that JAVE locates, and does by hand what Android would
 * do under Robolectric: it registers a BackgroundService binder, delivers recorded service starts
 * and steps the paused main looper. await couples looper time with real time so background
 * encoding threads can progress. runBackground relies on bindableService having been called first,
 * since the activity it opens binds to that instance.
 */
package com.pribelio.videotomp3.videotrimmer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pribelio.videotomp3.videotrimmer.activities.BackgroundActivity;
import com.pribelio.videotomp3.videotrimmer.services.BackgroundService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

/**
 * Shared by the tests: makes real media files with JAVE's ffmpeg on the device's storage, and plays
 * Android's part for BackgroundActivity and BackgroundService.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A test-pattern video with a tone, seconds long, width x height, at external storage/dir/name.
     * extra is put before the output (e.g. "-metadata", "title=T").
     */
    public static File video(String dir, String name, int seconds, int width, int height, String... extra) {
        // For example, video("Movies", "beach.mp4", 1, 160, 120) writes a one-second 160x120 clip
        // with a tone to Movies/beach.mp4 under external storage.
        File out = new File(new File(Environment.getExternalStorageDirectory(), dir), name);
        // There are two lavfi inputs, a test pattern at 15 frames per second and a sine tone, both
        // lasting seconds, so the file gets a video and an audio stream.
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i",
                "testsrc=duration=" + seconds + ":size=" + width + "x" + height + ":rate=15",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds));
        // Every name except .webm also gets the yuv420p pixel format; .webm outputs keep the
        // encoder's default.
        if (!name.endsWith(".webm")) {
            args.addAll(Arrays.asList("-pix_fmt", "yuv420p"));
        }
        // extra comes after the inputs and before the output path, so it sets output options such
        // as the video codec.
        args.addAll(Arrays.asList(extra));
        ffmpeg(out, args);
        return out;
    }

    /** Runs ffmpeg with args, writing out; fails the test if it doesn't make the file. */
    public static void ffmpeg(File out, List<String> args) {
        out.getParentFile().mkdirs();
        List<String> command = new ArrayList<>();
        command.add(new DefaultFFMPEGLocator().getExecutablePath());
        // -y overwrites an existing file so a name can be reused, and -loglevel error keeps ffmpeg
        // quiet unless something fails.
        command.addAll(Arrays.asList("-y", "-hide_banner", "-loglevel", "error"));
        command.addAll(args);
        // ffmpeg takes the output file as its last argument.
        command.add(out.getAbsolutePath());
        try {
            Process process = new ProcessBuilder(command).inheritIO().start();
            // Passes only when ffmpeg exits with 0 and the file has bytes; an exception from
            // starting or waiting is rethrown as an AssertionError, so it also fails the test.
            assertTrue("ffmpeg failed", process.waitFor() == 0 && out.length() > 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets time pass on the main looper. */
    public static void idle(long ms) {
        // Robolectric's main looper is paused, so its clock moves and posted work runs only when
        // idleFor advances it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Lets background threads go on and the clock follow real time (a background looper's delayed
     * work, such as ExoPlayer's, waits for it), running the main looper's due work, until condition
     * holds or timeoutMs pass.
     */
    public static void await(BooleanSupplier condition, long timeoutMs) {
        // Each round advances the looper by 10 ms and sleeps 10 real ms, so looper time tracks
        // wall time; with timeoutMs 6000 there are at most about 600 rounds. A timeout just
        // returns, leaving callers to check the condition.
        for (long end = System.currentTimeMillis() + timeoutMs; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Installs apps (labelled by package name) whose activity takes ACTION_SEND of mime. */
    public static void shareTargets(String mime, String... packages) {
        for (String pkg : packages) {
            // The activity name is the package plus ".Send", so com.a gives com.a.Send.
            ComponentName component = new ComponentName(pkg, pkg + ".Send");
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = pkg;
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            // An activity's filter needs CATEGORY_DEFAULT to receive implicit intents, and
            // addDataType throws the checked MalformedMimeTypeException for a bad mime.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType(mime);
                shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Drags a finger across view from x to toX, as a user would. */
    public static void drag(View view, float x, float toX) {
        long t = SystemClock.uptimeMillis();
        // Down, move and up share downTime t and are 50 ms apart, all at y = 5 in the view's
        // coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 5, 0));
    }

    /**
     * The running app's BackgroundService, bound to by BackgroundActivity the way Android would
     * bind it.
     */
    public static BackgroundService bindableService() {
        ServiceController<BackgroundService> controller = Robolectric.buildService(BackgroundService.class).create();
        // create has already run onCreate, and registering its binder makes a later bindService
        // for this component connect to this same instance.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), BackgroundService.class), controller.get().onBind(null));
        return controller.get();
    }

    /**
     * Opens the BackgroundActivity that a screen started, delivers the service start it makes, and
     * waits until the service has finished (or timeoutMs passes). Returns the activity's controller.
     */
    public static ActivityController<BackgroundActivity> runBackground(BackgroundService service, long timeoutMs) {
        Intent started = shadowOf(app()).getNextStartedActivity();
        // Fails unless the next recorded activity start is BackgroundActivity.
        assertTrue("no BackgroundActivity started: " + started,
                started != null && BackgroundActivity.class.getName().equals(started.getComponent().getClassName()));
        ActivityController<BackgroundActivity> controller = Robolectric.buildActivity(BackgroundActivity.class, started).setup();
        // Robolectric only records startService, so the recorded intent is delivered to
        // onStartCommand directly, with startId 1.
        service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 1);
        await(() -> !service.isRunning(), timeoutMs);
        // After the service stops, BackgroundActivity.MIN_ENCODER_TIME more passes on the main
        // looper, so main-thread work due within that span has run before the controller is
        // returned.
        idle(BackgroundActivity.MIN_ENCODER_TIME);
        return controller;
    }
}
