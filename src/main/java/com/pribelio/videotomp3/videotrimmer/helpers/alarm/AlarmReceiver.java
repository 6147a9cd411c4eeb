/*
 * Runs two checks each time its alarm fires: a reminder when the whole days since the last
 * recorded use are a positive multiple of three, and a notice counting media saved today. Both
 * post through NotificationUtils with a HomeActivity intent whose action is "missing" or "found".
 * createPendingIntent builds the broadcast PendingIntent that AlarmScheduler arms and cancels.
 */
package com.pribelio.videotomp3.videotrimmer.helpers.alarm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pribelio.videotomp3.videotrimmer.activities.HomeActivity;
import com.pribelio.videotomp3.videotrimmer.common.NotificationUtils;
import com.pribelio.videotomp3.videotrimmer.config.AppPreferences;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;
import com.pribelio.videotomp3.videotrimmer.utils.MediaFileStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AlarmReceiver extends BroadcastReceiver {

	// Reminds the user on every third day since the app was last used
	private void checkLastUsed(Context context) {
		long last_time_used = AppPreferences.getInstance().getLong("last_time_used", 0L);
		// toDays truncates, so a last use 6.5 days ago gives 6 and fires, while 2.9 days gives 2
		// and does not. With no stored time, the default 0 counts the days from the epoch.
		long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - last_time_used);
		if (days > 0 && days % 3 == 0) {
			sendMissingNotification(context);
		}
	}

	private void checkFoundVideos(Context context) {
        final List<Long> savedTimes = MediaFileStore.getSavedTimes(context);
        final List<Long> result = new ArrayList<>();
        // Times are compared as formatted day strings, so a time counts when it falls on today's
        // date as formatDate renders it, not when it is within the last 24 hours.
        final String today = FormatUtils.formatDate(System.currentTimeMillis());
        if (savedTimes != null && savedTimes.size() > 0) {
            for (Long savedTime : savedTimes) {
                // stored times are in seconds
                if (FormatUtils.formatDate(savedTime * 1000).equals(today)) {
                    result.add(savedTime);
                }
            }
        }

        if (result.size() > 0) {
            sendFoundNotification(context, result.size());
        }
	}


	public static PendingIntent createPendingIntent(Context context) {
		Intent intent = new Intent();
        intent.setClass(context, AlarmReceiver.class);
        // Request code 1 with the same explicit intent yields an equal PendingIntent on every
        // call, which is what lets AlarmScheduler cancel the alarm it set earlier.
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private void sendFoundNotification(Context context, int count) {
		Intent intent = new Intent(context, HomeActivity.class);
		intent.setAction("found");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The extra carries how many stored times fall on today's date.
		intent.putExtra("extraFoundVideo", count);
		NotificationUtils.showNotification(context, intent);
	}


	private void sendMissingNotification(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
		intent.setAction("missing");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationUtils.showNotification(context, intent);
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		checkLastUsed(context);
		checkFoundVideos(context);
	}
}
