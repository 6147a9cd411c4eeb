/*
 * Arms the repeating alarm that delivers to AlarmReceiver, and records the last-use time that the
 * receiver reads.
 */
package com.pribelio.videotomp3.videotrimmer.helpers.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.pribelio.videotomp3.videotrimmer.config.AppPreferences;

public class AlarmScheduler {

    public static void schedule(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent repeatIntent = AlarmReceiver.createPendingIntent(context);
        // Cancelling first drops any earlier alarm for the equal PendingIntent, so repeated calls
        // keep one schedule. The first trigger comes a day from now, is inexact, and uses a clock
        // that does not wake the device.
        alarmManager.cancel(repeatIntent);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, repeatIntent);
    }

    public static void markLastUsed() {
        AppPreferences.getInstance().putLong("last_time_used", System.currentTimeMillis());
    }
}
