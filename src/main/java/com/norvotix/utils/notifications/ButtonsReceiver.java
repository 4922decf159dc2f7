/*
 * Handles the "close_notification" broadcast from the dismiss buttons that AlarmReceiver adds. It
 * reads the type, id and notification id, logs the dismissal, and schedules the same type again
 * using computeTime mode 3 unless it is COMPLETEDAILY. It then cancels the posted notification.
 */
package com.norvotix.utils.notifications;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norvotix.utils.AppUtils;

import scheduling.NotificationScheduler;

public class ButtonsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        FirebaseCrashlytics.getInstance().setCustomKey("vooienrvlev", " " + (intent != null && intent.getAction() != null));

        if (intent != null && intent.getAction() != null) {
            String type = intent.getStringExtra("type");
            // -1 marks a missing id; logging and rescheduling are then skipped, but the cancel
            // still runs.
            int id = intent.getIntExtra("id", -1);
            int notificationId = intent.getIntExtra("notificationID", 0);

            if (intent.getAction().equalsIgnoreCase("close_notification")) {
                if (type != null && id != -1) {
                    NotificationScheduler scheduler = new NotificationScheduler();
                    scheduler.logEvent(context, "appnotification_dismiss  ", type + "_" + id, type.toLowerCase());

                    if (!type.equalsIgnoreCase("COMPLETEDAILY")) {
                        int course = AppUtils.getLanguageId(context);

                        // The new alarm gets the action looked up for COMPLETEDAILY, whatever type
                        // is rescheduled.
                        String endAction = scheduler.getAction("COMPLETEDAILY");
                        scheduler.schedule(context, type, course, id, endAction, scheduler.computeTime(context, type, course, id, 3));
                    }
                }
                FirebaseCrashlytics.getInstance().setCustomKey("vooienrvlev", "close notificationId: " + notificationId);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // Cancels by the id AlarmReceiver used in notify, or by 0 when the extra is
                    // missing.
                    notificationManager.cancel(notificationId);
                }
            }
        }

    }
}
