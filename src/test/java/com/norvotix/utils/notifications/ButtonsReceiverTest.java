/*
 * Robolectric tests for how ButtonsReceiver handles a close_notification intent. Each case posts a
 * real notification and calls onReceive directly with the close intent. It then reads the shadow
 * notification and alarm managers to see whether the notification was cancelled and whether an
 * alarm aimed at AlarmReceiver was scheduled.
 */
package com.norvotix.utils.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ButtonsReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    /**
     * Posts the notification first so the cancel has something to remove; a null type sends an
     * intent without the type and id extras at all.
     */
    private void close(String type, int id, int notificationId) {
        notifications.notify(notificationId, new NotificationCompat.Builder(context, "Alerts").build());
        Intent intent = new Intent("close_notification").putExtra("notificationID", notificationId);
        if (type != null) {
            intent.putExtra("type", type).putExtra("id", id);
        }
        new ButtonsReceiver().onReceive(context, intent);
    }

    @Test
    public void closeReschedulesTypeAndCancels() {
        close("DAILYREMINDER", 2, 5);
        assertNull(shadowOf(notifications).getNotification(5));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The shadow keeps the intent the alarm's PendingIntent wraps, so the checks read its
        // target class and confirm that type DAILYREMINDER and id 2 were carried over unchanged.
        Intent scheduled = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.norvotix.utils.notifications.AlarmReceiver", scheduled.getComponent().getClassName());
        assertEquals("DAILYREMINDER", scheduled.getStringExtra("type"));
        assertEquals(2, scheduled.getIntExtra("id", 0));
    }

    @Test
    public void completeDailyAndMissingTypeOnlyCancel() {
        close("COMPLETEDAILY", 1, 6);
        close(null, 0, 8);
        assertNull(shadowOf(notifications).getNotification(6));
        assertNull(shadowOf(notifications).getNotification(8));
        // No alarm at all: neither COMPLETEDAILY nor a missing type reschedules anything; both
        // only cancel notifications 6 and 8.
        assertNull(alarms.getNextScheduledAlarm());
    }
}
