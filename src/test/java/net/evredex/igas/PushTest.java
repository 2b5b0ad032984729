/*
 * Runs the messaging service directly. It checks that a new token is stored under FCMToken in the
 * app preferences, and that an incoming notification message posts a notification on the iGas
 * channel with the sent title and body. It runs without the shared test base.
 */
package net.evredex.igas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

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
public class PushTest {

    @Test
    public void aNewTokenIsSavedAndANotificationMessageIsShown() {
        // The service is built and created through Robolectric, so its context and lifecycle exist
        // before the callbacks are called.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-1");
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("token-1", app.getSharedPreferences(MainActivity.MyPREFERENCES, 0).getString("FCMToken", ""));

        Bundle data = new Bundle();
        // The bundle uses the notification key names that RemoteMessage reads its title and body
        // from.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Aviso");
        data.putString("gcm.n.body", "Cierre a las 18:00");
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel exists once the message is handled, and the first posted notification
        // carries the title and body.
        assertNotNull(manager.getNotificationChannel("iGas"));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Aviso", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Cierre a las 18:00", shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
