/*
 * Checks the push path. The manifest must route the messaging event to MyFCMService, and a data
 * message with title and body must become one notification that opens SplashActivity. A new token
 * must be stored in the fcm_helper preferences under token. Only one notification is expected, so
 * the token call must post nothing.
 */
package com.pribelio.videotomp3.videotrimmer.services;

import static com.pribelio.videotomp3.videotrimmer.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.pribelio.videotomp3.videotrimmer.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFCMServiceTest {

    @Test
    public void pushMessagePostsANotificationThatOpensTheAppAndTokenIsKept() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        assertEquals(MyFCMService.class.getName(),
                app().getPackageManager().resolveService(event, 0).serviceInfo.name);
        // Built from the same event intent and only created, so the handlers are called directly
        // rather than through Firebase delivery.
        MyFCMService service = Robolectric.buildService(MyFCMService.class, event).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "Your MP3 is ready").addData("body", "song.mp3").build());
        service.onNewToken("tok-1");
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Your MP3 is ready", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("song.mp3", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The preference file name and key match the constants FcmHelper declares.
        assertEquals("tok-1", app().getSharedPreferences("fcm_helper", Context.MODE_PRIVATE).getString("token", null));
    }
}
