/*
 * Turns every incoming FCM message into a system notification, whether it carries a notification
 * payload or only data. A data key "app_update" makes a tap open the app's store listing; any
 * other message reopens MainActivity. The title falls back to "Flashcards" when missing, and the
 * body may be null.
 */
package com.lanrovo.flashcards;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private final String TAG = "MyFirebaseMService";
    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        sendNotification(remoteMessage);
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        PendingIntent pendingIntent = null;
        // Only the presence of the key matters; its value is never read.
        if(remoteMessage.getData().containsKey("app_update")) {
            // app update announcement
            // open Play Store page on click
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // No flags here, so a later message with the same request code 0 reuses the existing
            // PendingIntent.
            pendingIntent = PendingIntent.getActivity(this, 0, goToMarket, 0);
        } else {
            // normal push notification
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TOP brings an existing MainActivity to the front and removes activities above
            // it, and FLAG_ONE_SHOT lets this pending intent fire only once.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        // getNotification() is null for a data-only message, which then has no title or body.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String notificationTitle = notification != null ? notification.getTitle() : null;
        if (TextUtils.isEmpty(notificationTitle)) {
            notificationTitle = "Flashcards";
        }

        String messageBody = notification != null ? notification.getBody() : null;
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_info_white_24dp)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                .setContentTitle(notificationTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
