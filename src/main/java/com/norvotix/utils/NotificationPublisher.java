/*
 * Receiver that posts the Notification carried in the intent under the id it carries. For one id,
 * posting also depends on the user's subscription state.
 */
package com.norvotix.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import data.SubscriptionManager;

/**
 * A {@link BroadcastReceiver} subclass which posts notifications to the device.
 */

public class NotificationPublisher extends BroadcastReceiver
{
    /**
     * The keys are public and not final, and senders must put the notification and its id under
     * these exact names.
     */
    public static String NOTIFICATION_ID_KEY = "notification-id";
    public static String NOTIFICATION_KEY = "notification";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION_KEY);

        // A missing id reads as 0, so all such notifications share id 0 and replace one another.
        int notificationId = intent.getIntExtra(NOTIFICATION_ID_KEY, 0);

        boolean isRepeatable = true;

        // Only this id is gated; any other id is posted whenever the notification service is
        // available.
        if (notificationId == 111)
        {
            try
            {
                // Posting goes ahead only when SubscriptionManager finds no subscription for the
                // user and SettingsStore reports the given product id as purchased.
                SubscriptionManager subMng = SubscriptionManager.getInstance(context);
                // Stays true if either check throws
                isRepeatable = !subMng.hasSubscription(AppUtils.getUserId(context))
                        && SettingsStore.isSubscriptionPurchased(context, "com.fel.all.subscription.12month");
            }
            catch (Exception e) { }
        }

        if (isRepeatable && notificationManager != null)
            notificationManager.notify(notificationId, notification);
    }
}
