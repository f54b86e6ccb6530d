// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service; the push host
// (here, whoever delivers a message) calls onMessageReceived with it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
