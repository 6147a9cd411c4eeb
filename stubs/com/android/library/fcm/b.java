// Stand-in for the app maker's push helper library (com.android.library.fcm): the push service.
// A delivered message goes to o, a new token to q; o posts a notification that opens the app.
package com.android.library.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class b extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        o(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        q(token);
    }

    /**
     * The channel the notifications are posted on.
     */
    public String t() {
        return FcmHelper.CHANNEL_ID;
    }

    /**
     * Title and body come from the notification payload, else from the data keys "title" and "body".
     */
    public void o(RemoteMessage remoteMessage) {
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }
        FcmHelper.init(this);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, t())
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    /**
     * Keeps the latest token in the helper's preferences.
     */
    public void q(String token) {
        getSharedPreferences(FcmHelper.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(FcmHelper.KEY_TOKEN, token).apply();
    }
}
