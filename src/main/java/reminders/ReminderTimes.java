/*
 * Gathers reminder settings for the scheduler. getFlags copies each type's switch from
 * SettingsStore into a new NotificationFlags on every call, getDelayMinutes looks a goal level up
 * in a fixed table, and getShareText builds the share link. Changing the returned flags does not
 * write back to the settings.
 */
package reminders;

import android.content.Context;

import com.norvotix.utils.SettingsStore;

import flags.NotificationFlags;

/**
 * The reminder settings: per-type switches, the daily goal in minutes and the share text.
 */
public class ReminderTimes {
    private static final int[] GOAL_MINUTES = {5, 10, 15, 20};

    public NotificationFlags getFlags(Context context) {
        NotificationFlags flags = new NotificationFlags();
        flags.subscription = SettingsStore.isReminderEnabled(context, "subscription");
        flags.discount = SettingsStore.isReminderEnabled(context, "discount");
        flags.daily = SettingsStore.isReminderEnabled(context, "daily");
        flags.completeDaily = SettingsStore.isReminderEnabled(context, "complete_daily");
        flags.streak = SettingsStore.isReminderEnabled(context, "streak");
        flags.review = SettingsStore.isReminderEnabled(context, "review");
        flags.course = SettingsStore.isReminderEnabled(context, "course");
        flags.share = SettingsStore.isReminderEnabled(context, "share");
        return flags;
    }

    /**
     * Minutes of the daily goal level 0..3; other levels are clamped to that range.
     */
    public int getDelayMinutes(Context context, int goalLevel) {
        // For example, level 7 becomes min(7, 3) = 3, giving 20 minutes, and level -2 becomes
        // max(0, -2) = 0, giving 5; context is not used.
        return GOAL_MINUTES[Math.max(0, Math.min(goalLevel, GOAL_MINUTES.length - 1))];
    }

    /**
     * The app's store link, shared by the SHARE notification.
     */
    public String getShareText(Context context) {
        // Built from the running package name, so the link follows the installed application id.
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }
}
