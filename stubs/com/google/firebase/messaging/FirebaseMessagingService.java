/*
 * Stand-in for Firebase Cloud Messaging's receiving service (the Firebase SDK is not used here).
 * It hands each MESSAGING_EVENT intent to handleIntentOnMainThread and, when that leaves it
 * unhandled, delivers the intent's extras as a data message to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * onNewToken is never called here, since no token is issued; Firebase calls it for each new one.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!handleIntentOnMainThread(intent) && intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public boolean handleIntentOnMainThread(Intent intent) {
        return false;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
