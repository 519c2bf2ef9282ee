/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase:
 * firebase-messaging, not served here). No push service exists: a message arrives as the extras
 * of an intent that starts the service, and goes to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Called on the main thread here; Firebase calls onMessageReceived on a background
            // thread.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
