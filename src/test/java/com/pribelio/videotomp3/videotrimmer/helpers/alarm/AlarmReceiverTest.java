/*
 * Checks the daily alarm. Opening the home screen records the use time and schedules a repeating
 * daily broadcast to AlarmReceiver, and boot completion schedules it again. A firing posts a found
 * notification counting today's outputs, and a missing one when the user has been away. Both
 * notifications open the home screen and differ by their intent action.
 */
package com.pribelio.videotomp3.videotrimmer.helpers.alarm;

import static com.pribelio.videotomp3.videotrimmer.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.pribelio.videotomp3.videotrimmer.TestSupport;
import com.pribelio.videotomp3.videotrimmer.activities.HomeActivity;
import com.pribelio.videotomp3.videotrimmer.config.AppPreferences;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private static final long DAY = AlarmManager.INTERVAL_DAY;

    private static ShadowNotificationManager notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class));
    }

    /**
     * Backdates last use by whole days plus an hour, so the elapsed time stays clear of a
     * whole-day boundary while the test runs.
     */
    private static void lastUsed(long daysAgo) {
        AppPreferences.getInstance().putLong("last_time_used", System.currentTimeMillis() - daysAgo * DAY - 3600000);
    }

    private static File output(String root, String name, long age) throws Exception {
        File file = new File(root, name);
        Files.write(file.toPath(), new byte[]{1});
        // Age comes from the file's modification time; an age of 0 means saved now.
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    @Test
    public void theDailyAlarmTellsOfTodaysOutputsAndAsksTheAbsentUserBack() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(System.currentTimeMillis() - AppPreferences.getInstance().getLong("last_time_used", 0) < 60000);
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        // getNextScheduledAlarm removes the alarm it returns, so the one peeked after the boot
        // broadcast can only be a newly scheduled one.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(DAY, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle(10);
        alarm = alarms.peekNextScheduledAlarm();
        assertEquals(DAY, alarm.getIntervalMs());

        output(FileUtils.getVideoRootPath(), "Trim_1.mp4", 0);
        output(FileUtils.getAudioRootPath(), "Song_1.mp3", 0);
        // A day and a minute old, so it must be left out: only Trim_1 and Song_1 count, giving the
        // 2 in the expected text.
        output(FileUtils.getAudioRootPath(), "Song_0.mp3", DAY + 60000);
        lastUsed(3);
        alarms.fireAlarm(alarm);
        TestSupport.idle(10);

        List<Notification> posted = notifications().getAllNotifications();
        assertEquals(2, posted.size());
        for (Notification notification : posted) {
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
            String text = notification.extras.getString(Notification.EXTRA_TEXT);
            assertTrue(open.getAction() + text, open.getAction().equals("missing")
                    || open.getAction().equals("found") && text.equals("You saved 2 videos today."));
        }
    }

    @Test
    public void theAbsentUserIsAskedBackOnEveryThirdDay() {
        StringBuilder days = new StringBuilder();
        for (int day = 0; day <= 7; day++) {
            // The receiver is called directly with an empty intent, and cancelAll before each run
            // makes size() count only that day's notification.
            app().getSystemService(NotificationManager.class).cancelAll();
            lastUsed(day);
            new AlarmReceiver().onReceive(app(), new Intent());
            days.append(notifications().size());
        }
        // One notification on days 3 and 6 and none on the others gives 00010010 for days 0 to 7.
        assertEquals("00010010", days.toString());
    }
}
