package cl.recorrido.booking.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import cl.recorrido.booking.R;
import cl.recorrido.booking.SplashAct_;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Map;

/**
 * Shows a push message as a notification that opens the app.
 */
public class RecorridoFirebaseMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "default_channel_id";

    /**
     * The title and text come from the message's notification part, else from its data
     * ("title", "body"). A message with neither shows nothing.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String title = null;
        String body = null;
        if (message.getNotification() != null) {
            title = message.getNotification().getTitle();
            body = message.getNotification().getBody();
        }
        Map<String, String> data = message.getData();
        if (title == null) {
            title = data.get("title");
        }
        if (body == null) {
            body = data.get("body");
        }
        if (title == null && body == null) {
            return;
        }
        if (title == null) {
            title = getString(R.string.app_name);
        }

        NotificationService_.getInstance_(this).initChannel(this);
        // The notification's id is its tap intent's request code too, so that each push message's
        // one-shot intent stands apart from another's. No trip id: the tap opens the app from its start.
        int id = (int) System.currentTimeMillis();
        PendingIntent open = PendingIntent.getActivity(this, id, new Intent(this, SplashAct_.class), PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setSmallIcon(R.drawable.status_bar_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(open);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, builder.build());
    }
}
