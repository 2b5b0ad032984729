/*
 * Handles Firebase Cloud Messaging events. Each new registration token is saved through
 * Utils.saveFCMToken. Each incoming message with a notification payload is shown as a system
 * notification that opens MainActivity, while data payloads are only logged.
 */
package net.evredex.igas;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token){
        // Called when a token is issued or rotated, so the stored copy is updated even when
        // MainActivity is not running.
        super.onNewToken(token);
        Utils.saveFCMToken(getApplicationContext(),token);
        Log.d("iGas", "Token: " + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        super.onMessageReceived(remoteMessage);
        Log.d("iGas", "Recibido de: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // The title and body go to mostrarNotificacion; a message without a notification part
            // shows nothing.
            Log.d("iGas", "Notificacion: " + remoteMessage.getNotification().getBody());
            mostrarNotificacion(remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("iGas", "Data: " +remoteMessage.getData());
        }

    }

    /**
     * Builds a notification with the default notification sound that opens MainActivity when
     * tapped and is removed once tapped.
     */
    private void mostrarNotificacion(String titulo, String body){
        Intent intent = new Intent(this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire once; a target of Android 12 or newer needs
        // FLAG_IMMUTABLE. CLEAR_TOP reuses an existing MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // "iGas" is the notification channel id. On API 26 and above, the channel is created
        // below before the notification is posted.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "iGas")
                .setSmallIcon(R.drawable.ic_gas)
                .setContentTitle(titulo)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);
        try {
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists changes nothing, so this can run on every
                // notification.
                notificationManager.createNotificationChannel(new NotificationChannel("iGas", "iGas", NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The fixed id 0 means each new notification replaces the previous one.
            notificationManager.notify(0, notificationBuilder.build());
        } catch(NullPointerException e){
            // A null NotificationManager is only logged, and the message is dropped.
            Log.d("iGas", "No logro hacer la notificacion");
        }
    }
}
