/*
 * Posts the conversion notifications for BackgroundService, all under the one id 2120, so the
 * progress, result and cancel calls replace or clear the same notification. The constructor
 * registers the channel and group on API 26 and up. showProgressNotification creates the builder
 * that updateProgressNotification reuses, and showResultNotification replaces it with a finished,
 * dismissible notification that opens ResultActivity.
 */
package com.pribelio.videotomp3.videotrimmer.services;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.activities.BackgroundActivity;
import com.pribelio.videotomp3.videotrimmer.activities.ResultActivity;
import com.pribelio.videotomp3.videotrimmer.model.EditResult;

import java.util.ArrayList;

public class NotificationHelper {
  private Context context;
  private NotificationCompat.Builder builder;
  private NotificationManager notificationManager;

  /**
   * Static so that it can clear the notification without an instance, whatever state that
   * notification is in.
   */
  public static void cancelNotification(Context context) {
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    manager.cancel(2120);
  }

  public NotificationHelper(Context context) {
    this.context = context;
    this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    createChannels();
  }

  private void createChannels() {
    // Channels exist only from API 26, where a notification needs a registered channel.
    // Registering the same ids again on a later construction keeps the existing channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // create android channel
      String groupName = context.getString(R.string.channel_group_name);
      String channelDescription = context.getString(R.string.channel_desc);

      NotificationChannel androidChannel =
        new NotificationChannel("background_noti_channel", context.getString(R.string.channel_name),
          NotificationManager.IMPORTANCE_LOW);

      androidChannel.setDescription(channelDescription);
      NotificationChannelGroup androidChannelGroup =
        new NotificationChannelGroup("background_noti_channel_group", groupName);
      androidChannel.setGroup("background_noti_channel_group");
      try {
        notificationManager.createNotificationChannelGroup(androidChannelGroup);
        notificationManager.createNotificationChannel(androidChannel);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  void showProgressNotification() {
    Intent viewIntent = new Intent(context, BackgroundActivity.class);
    viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    // The action fires the service's stop intent; the service acts on it only while a run is
    // active.
    PendingIntent stopServeIntent = PendingIntent.getService(context, 0, BackgroundService.createStopIntent(context), 0);
    builder = new NotificationCompat.Builder(context, "background_noti_channel");
    // Ongoing keeps it from being swiped away, and the bar starts indeterminate at 0% until the
    // first update.
    builder.setContentTitle(context.getString(R.string.label_encoding_video)).setContentText("0%").setContentIntent(viewPendingIntent).setOngoing(true)
            .setSmallIcon(R.drawable.ic_notification).setPriority(NotificationCompat.PRIORITY_LOW).setGroup("background_noti_channel_group").addAction(R.drawable.ic_cancel, context.getString(R.string.ok), stopServeIntent)
            .setProgress(100, 0, true);
    notificationManager.notify(2120, builder.build());
  }

  void updateProgressNotification(int progress) {
    // If an update comes before any show, the initial indeterminate notification is posted and
    // this value is not shown.
    if (builder == null) {
      showProgressNotification();
    } else {
      // Progress 42 shows "42%" with a determinate bar at 42 of 100. The reused builder keeps the
      // title and the action.
      builder.setContentText(progress + "%").setProgress(100, progress, false);
      notificationManager.notify(2120, builder.build());
    }
  }

  void showResultNotification(ArrayList<EditResult> results) {
    // The copy keeps the result screen's data fixed, since the service clears its own list when
    // the next run starts.
    ArrayList<EditResult> copy = new ArrayList<>(results);
    Intent resultIntent = ResultActivity.getResultIntent(context, copy);
    // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, so a tap
    // opens the latest results.
    PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    builder = new NotificationCompat.Builder(context, "background_noti_channel");
    // The same id makes this replace the progress notification; it is no longer ongoing and
    // disappears when tapped.
    builder.setContentTitle(context.getString(R.string.success_compress_video)).setContentText(context.getString(R.string.touch_here_to_preview)).setSmallIcon(R.drawable.ic_notification).setAutoCancel(true)
            .setOngoing(false).setGroup("background_noti_channel_group").setContentIntent(viewPendingIntent);
    notificationManager.notify(2120, builder.build());
  }
}
