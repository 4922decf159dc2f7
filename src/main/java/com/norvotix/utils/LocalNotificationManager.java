/*
 * A singleton that turns reminder requests into NotificationScheduler calls. Each public method
 * supplies a type string such as DAILYREMINDER. The private schedule method then asks the
 * scheduler for that type's action and trigger time before registering it. The premium flag is
 * overwritten by every getInstance call and by updatePremium.
 */
package com.norvotix.utils;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import scheduling.NotificationScheduler;

/**
 * Schedules the local reminders of the current course through NotificationScheduler and knows
 * whether the user has premium (premium users get no offer notifications).
 */
public class LocalNotificationManager {
    private static LocalNotificationManager instance;
    private final Context context;
    private final NotificationScheduler scheduler = new NotificationScheduler();
    private boolean hasPremium;

    private LocalNotificationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocalNotificationManager getInstance(Context context, boolean hasPremium) {
        // A new instance is built when the caller's application context is a different object from
        // the stored one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LocalNotificationManager(context);
        }
        // The flag is reset on every call, so the most recent caller's value wins.
        instance.hasPremium = hasPremium;
        return instance;
    }

    public void updatePremium(boolean hasPremium) {
        this.hasPremium = hasPremium;
    }

    /**
     * Called when the main screen starts; the alarms need no set-up, so there is nothing to do.
     */
    public void init(Activity activity) {
    }

    /**
     * Schedules the daily reminder of the given kind for the course, mode days from now.
     */
    public void scheduleReminder(int kind, int languageId, int mode) {
        schedule("DAILYREMINDER", kind, languageId, mode);
    }

    public void scheduleStreakReminder(int kind, int languageId, int mode) {
        schedule("REMINDERSTREAK", kind, languageId, mode);
    }

    /**
     * Asks for a rating through the rating notification, a day from now.
     */
    public void requestRating() {
        // Uses kind 1 and mode 1, the latter being the day offset, for the current course.
        schedule("RATE_NOTIFICATION", 1, AppUtils.getLanguageId(context), 1);
    }

    public void cancel(int id) {
        // Removes a posted notification with that id through the system notification manager.
        NotificationManagerCompat.from(context).cancel(id);
    }

    private void schedule(String type, int kind, int languageId, int mode) {
        // The scheduler takes the course id before kind, while this method takes kind first.
        // computeTime runs before schedule registers the request.
        scheduler.schedule(context, type, languageId, kind, scheduler.getAction(type), scheduler.computeTime(context, type, languageId, kind, mode));
    }
}
