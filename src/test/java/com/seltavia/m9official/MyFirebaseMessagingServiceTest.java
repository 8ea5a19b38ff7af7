/*
 * Hands one data message straight to the app's messaging service and checks the only notification
 * it posts. Its title is the fcm_message string, its text is the value under the data key named
 * key, and its content intent starts MainActivity.
 */
package com.seltavia.m9official;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;


import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void aDataMessageBecomesANotificationThatOpensTheApp() throws Exception {
        Bundle data = new Bundle();
        data.putString("key", "Double points tonight");
        // RemoteMessage is built from a plain Bundle of data, so no messaging connection is
        // involved.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));

        Application application = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(application.getString(R.string.fcm_message), notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Double points tonight", notification.extras.getCharSequence(Notification.EXTRA_TEXT));

        // Under Robolectric, sending the PendingIntent records the activity start instead of
        // showing it, and getNextStartedActivity returns that record.
        notification.contentIntent.send();
        assertEquals(MainActivity.class.getName(),
                shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }
}
