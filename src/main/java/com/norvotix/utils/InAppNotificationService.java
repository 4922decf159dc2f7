/*
 * A service that does no work of its own. Start requests return START_NOT_STICKY, so the system
 * does not restart it after killing the process, and binding is refused by returning null.
 */
package com.norvotix.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while the main screen is paused, so the process stays alive for the in-app notifications;
 * the main screen stops it when it resumes.
 */
public class InAppNotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
