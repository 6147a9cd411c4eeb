/*
 * Builds and posts one of two reminder notifications, chosen by the intent's action. On Android O
 * and later the channel is created first, because posting to a channel that does not exist shows
 * nothing there. The chosen id serves both as the notification id and as the PendingIntent request
 * code, so the two kinds neither replace each other nor share one PendingIntent.
 */
package com.pribelio.videotomp3.videotrimmer.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pribelio.videotomp3.videotrimmer.R;

/**
 * The reminder notification posted by AlarmReceiver.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "reminder_channel";

    /**
     * The text follows the intent's action: "found" tells how many videos were saved today (extra
     * "extraFoundVideo"), anything else asks the user to come back. Tapping opens the intent.
     */
    public static void showNotification(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not add a second one, so this runs on every
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        int id;
        String title;
        String text;
        if ("found".equals(intent.getAction())) {
            // A missing extra gives 0, and the plural resource is picked for that count.
            int count = intent.getIntExtra("extraFoundVideo", 0);
            id = 3101;
            title = context.getString(R.string.reminder_found_title);
            text = context.getResources().getQuantityString(R.plurals.reminder_found_text, count, count);
        } else {
            id = 3102;
            title = context.getString(R.string.reminder_missing_title);
            text = context.getString(R.string.reminder_missing_text);
        }

        // With FLAG_UPDATE_CURRENT, an existing PendingIntent with this request code gets the new
        // intent's extras, so the tap opens the latest count.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // A notification with the same id replaces the earlier one, so at most one of each kind is
        // shown. Auto-cancel removes it when tapped.
        manager.notify(id, builder.build());
    }
}
