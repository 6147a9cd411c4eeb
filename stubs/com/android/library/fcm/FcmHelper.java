// Stand-in for the app maker's push helper library (com.android.library.fcm): sets up the
// notification channel that the push service b posts on.
package com.android.library.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class FcmHelper {
    static final String CHANNEL_ID = "fcm_default_channel";
    static final String PREFS_NAME = "fcm_helper";
    static final String KEY_TOKEN = "token";

    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
