/*
 * Calls NotificationPublisher.onReceive directly with a built notification and an id, then reports
 * 1 or 0 for whether the notification manager holds a notification under that id. Any id other
 * than 111 is posted. Id 111 is posted only while the purchased_ settings flag is set and the
 * subscriptions flag active_ is not.
 */
package com.norvotix.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationPublisherTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private int publish(int id) {
        Notification notification = new NotificationCompat.Builder(context, "Promotions").setContentTitle("t").build();
        Intent intent = new Intent(context, NotificationPublisher.class)
                .putExtra(NotificationPublisher.NOTIFICATION_ID_KEY, id)
                .putExtra(NotificationPublisher.NOTIFICATION_KEY, notification);
        new NotificationPublisher().onReceive(context, intent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The lookup is by id, so a notification left under the same id by an earlier call still
        // counts as posted.
        return shadowOf(manager).getNotification(id) == null ? 0 : 1;
    }

    @Test
    public void postsOtherIdsAlways() {
        assertEquals(1, publish(7));
    }

    @Test
    public void trialReminderNeedsPurchaseFlagAndNoSubscription() {
        assertEquals(0, publish(111));

        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("purchased_com.fel.all.subscription.12month", true).commit();
        assertEquals(1, publish(111));

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Notifications are cancelled just before this because publish looks up by id and would
        // otherwise still find the 111 notification from the call before.
        context.getSharedPreferences("subscriptions", Context.MODE_PRIVATE).edit().putBoolean("active_", true).commit();
        assertEquals(0, publish(111));
    }
}
