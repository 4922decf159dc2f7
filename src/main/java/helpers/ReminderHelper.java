/*
 * Reads the current course from AppUtils, then asks NotificationScheduler for the daily-reminder
 * action and its time.
 */
package helpers;

import android.content.Context;

import com.norvotix.utils.AppUtils;

import scheduling.NotificationScheduler;

/**
 * Schedules tomorrow's daily reminder for the current course.
 */
public class ReminderHelper {

    public void schedule(Context context) {
        NotificationScheduler scheduler = new NotificationScheduler();
        int course = AppUtils.getLanguageId(context);
        // The same kind, course and 0 go to both computeTime and schedule, so the time is computed
        // for the alarm being set.
        scheduler.schedule(context, "DAILYREMINDER", course, 0, scheduler.getAction("DAILYREMINDER"),
                scheduler.computeTime(context, "DAILYREMINDER", course, 0, 1));
    }
}
