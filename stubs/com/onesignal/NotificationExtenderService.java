/*
 * Stand-in for OneSignal's notification extender service (OneSignal's 3.x SDK, which has it, is
 * built on the pre-AndroidX support library and does not link here). Each push intent it receives
 * (additional data as JSON in the "custom" extra) is handed to onNotificationProcessing; true there
 * means the push is not shown. This stand-in shows no pushes itself.
 */
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * additionalData gets the whole custom JSON, where OneSignal takes only its a member; the boolean
 * result is ignored.
 */
public abstract class NotificationExtenderService extends Service {

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        String custom = intent == null ? null : intent.getStringExtra("custom");
        try {
            result.payload.additionalData = custom == null ? null : new JSONObject(custom);
        } catch (JSONException ignored) {
        }
        onNotificationProcessing(result);
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
