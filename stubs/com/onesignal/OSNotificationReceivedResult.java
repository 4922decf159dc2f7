/*
 * Stand-in for OneSignal's received-notification result (see NotificationExtenderService): its
 * payload holds the push's additional data.
 */
package com.onesignal;

public class OSNotificationReceivedResult {
    public final OSNotificationPayload payload = new OSNotificationPayload();
}
