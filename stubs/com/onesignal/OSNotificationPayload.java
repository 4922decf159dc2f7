/*
 * Stand-in for OneSignal's notification payload (see NotificationExtenderService): the push's
 * additional data.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
