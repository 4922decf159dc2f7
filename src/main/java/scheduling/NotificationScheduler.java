/*
 * Every "<type>_<id>" key owns three preference entries: "_time", "_course" and "_action". A
 * schedule counts as stored only while its "_time" entry exists. storedKeys lists those keys,
 * resetAll cancels their alarms, restoreSchedules re-arms them, and consume deletes the earliest
 * of a type. The same preferences also hold sent markers, the discount offer and rotation, and
 * review counters. Receipt counts live in a static map and start over with each process.
 */
package scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.norvotix.japanese.R;
import com.norvotix.utils.notifications.AlarmReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import repository.StreakHelper;

/**
 * Schedules the local reminder and offer notifications as alarms for AlarmReceiver, one alarm per
 * type and id, and keeps each alarm's scheduled time in the "notifications" SharedPreferences
 * under "<type>_<id>".
 */
public class NotificationScheduler implements OfferSource {
    /**
     * Declared long so that mode * DAY is computed in long arithmetic; for example, mode 30 gives
     * 2,592,000,000 ms, above the int maximum.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final Map<String, Integer> RECEIVED = new HashMap<>();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
    }

    /**
     * Records an analytics event; with no analytics service it goes to the device log.
     */
    public void logEvent(Context context, String event, String label, String category) {
        Log.i("Analytics", event.trim() + " " + label + " " + category);
    }

    /**
     * The action the alarm and the notification's tap carry; SplashActivity opens the matching
     * offer for the offer types.
     */
    public String getAction(String type) {
        switch (type) {
            case "RATE_NOTIFICATION":
                return "rate_offer";
            case "EXPIRED":
                return "open_deep_link";
            case "DISCOUNT":
                return "open_deep_discount";
            default:
                // For example, "SHARE" gives "notification_share"; the switch needs a non-null
                // type.
                return "notification_" + type.toLowerCase();
        }
    }

    /**
     * The time to show a type next: mode days from now.
     */
    public long computeTime(Context context, String type, int course, int id, int mode) {
        // type, course and id are ignored. Mode 2 gives now plus 172,800,000 ms, and mode 0 gives
        // now, so the alarm is delivered at once.
        return System.currentTimeMillis() + mode * DAY;
    }

    public void schedule(Context context, String type, int course, int id, String action, long time) {
        Intent intent = new Intent(action)
                .setClass(context, AlarmReceiver.class)
                .putExtra("type", type)
                .putExtra("course", course)
                .putExtra("id", id);
        String key = type + "_" + id;
        // Extras take no part in PendingIntent matching. Scheduling the same key and action again
        // therefore reuses the existing PendingIntent, FLAG_UPDATE_CURRENT swaps in the new
        // extras, and set() replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, key.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC_WAKEUP measures wall-clock time and wakes the device; set() is inexact, so
            // delivery may come later than time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
        prefs(context).edit().putLong(key + "_time", time).putInt(key + "_course", course)
                .putString(key + "_action", action).apply();
    }

    // Members AlarmReceiver calls

    /**
     * Cancels every stored alarm; the stored times stay for restoreSchedules.
     */
    public void resetAll(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String key : storedKeys(context)) {
            // FLAG_NO_CREATE returns the matching existing PendingIntent or null, so cancelling
            // never creates one. Matching needs the same request code, action and class, all of
            // which the rebuilt intent has.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, key.hashCode(), alarmIntent(context, key), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (alarmManager != null && pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * Re-arms every stored reminder at its stored time. EXPIRED is left to scheduleAt.
     */
    public void restoreSchedules(Context context) {
        SharedPreferences prefs = prefs(context);
        for (String key : storedKeys(context)) {
            String type = typeOf(key);
            // EXPIRED stays stored but is skipped. typeOf splits at the last underscore, so
            // "3_DAYS_EXPIRED_2" gives type "3_DAYS_EXPIRED" and id 2. A stored time already in
            // the past makes the alarm go off at once.
            if (!type.equals("EXPIRED")) {
                schedule(context, type, prefs.getInt(key + "_course", 0), Integer.parseInt(key.substring(type.length() + 1)),
                        prefs.getString(key + "_action", getAction(type)), prefs.getLong(key + "_time", 0));
            }
        }
    }

    /**
     * The stored time of the type's alarm for that course and id, or 0.
     */
    public long getScheduledTime(Context context, String type, int course, int id) {
        SharedPreferences prefs = prefs(context);
        // A missing record, or one saved for another course, returns 0.
        if (prefs.getInt(type + "_" + id + "_course", -1) != course) {
            return 0;
        }
        return prefs.getLong(type + "_" + id + "_time", 0);
    }

    /**
     * Arms the EXPIRED alarm (course 0, id 1) at the time.
     */
    public void scheduleAt(Context context, long time) {
        schedule(context, "EXPIRED", 0, 1, getAction("EXPIRED"), time);
    }

    /**
     * Counts one more receipt of the type and id in this process, and returns the count.
     */
    public int recordReceived(String type, int id) {
        // Synchronizing on the map keeps concurrent increments from being lost; for example, the
        // third call for one type and id returns 3.
        synchronized (RECEIVED) {
            Integer count = RECEIVED.get(type + "_" + id);
            count = count == null ? 1 : count + 1;
            RECEIVED.put(type + "_" + id, count);
            return count;
        }
    }

    /**
     * Whether an alarm of the type (any id) is stored.
     */
    public boolean isScheduled(Context context, String type) {
        return earliest(context, type) != null;
    }

    public int getNotificationId(String type, int id) {
        // Same string as the alarm key, so the notification id equals the request code used in
        // schedule.
        return (type + "_" + id).hashCode();
    }

    /**
     * Uses up the type's earliest stored alarm, the one that fires first: true once per stored
     * schedule.
     */
    public boolean consume(Context context, String type) {
        String key = earliest(context, type);
        if (key == null) {
            return false;
        }
        // Only "_time" is removed, so the course and action entries remain but the key no longer
        // counts as stored. The next call moves on to the following earliest alarm and returns
        // false once none is left.
        prefs(context).edit().remove(key + "_time").apply();
        return true;
    }

    /**
     * The subscription reminder with this id is due until it was sent.
     */
    public boolean isSubscriptionDue(Context context, int id) {
        // Only the marker's presence counts, not its time; nothing in this class removes it once
        // markSent has written it.
        return !prefs(context).contains("sent_SUBSCRIPTION_" + id);
    }

    /**
     * Records when the type and id were sent.
     */
    public void markSent(Context context, String type, int course, int id, String action) {
        prefs(context).edit().putLong("sent_" + type + "_" + id, System.currentTimeMillis()).apply();
    }

    public void setDiscountOffer(Context context, String offer) {
        prefs(context).edit().putString("discount_offer", offer).apply();
    }

    @Override
    public String getOffer(Context context) {
        return prefs(context).getString("discount_offer", null);
    }

    public int getRotation(Context context) {
        return prefs(context).getInt("discount_rotation", 0);
    }

    public void setRotation(Context context, int rotation) {
        prefs(context).edit().putInt("discount_rotation", rotation).apply();
    }

    /**
     * The daily reminder is due while the user has not studied today.
     */
    public boolean isDailyDue(Context context) {
        long now = System.currentTimeMillis();
        // A range of just now still covers all of today, because getDailyRecords starts at today's
        // midnight. Any record for the current course today, even 0 ms, makes this false.
        return new StreakHelper().getDailyRecords(context, now, now).isEmpty();
    }

    /**
     * {items to review, items studied} of review mode 2 (words) or 3 (half-learned); 0 until set.
     */
    public int[] getCounters(Context context, int mode) {
        SharedPreferences prefs = prefs(context);
        // Read from "review_<mode>_due" and "review_<mode>_total", such as "review_2_due"; no
        // method of this class writes them.
        return new int[]{prefs.getInt("review_" + mode + "_due", 0), prefs.getInt("review_" + mode + "_total", 0)};
    }

    public String getChannel(String type) {
        switch (type) {
            case "SUBSCRIPTION":
            case "EXPIRED":
            case "DISCOUNT":
            case "RATE_NOTIFICATION":
            case "TRIAL":
            case "3_DAYS_EXPIRED":
            case "TRIAL_END_NOTIFICATION":
                // Every other type, unknown ones included, falls through to Reminders.
                return "Promotions";
            default:
                return "Reminders";
        }
    }

    public int getIcon(String type) {
        switch (type) {
            case "REMINDERSTREAK":
                return R.drawable.ic_notify_streak;
            case "CHALLENGE":
                return R.drawable.ic_notify_challenge;
            case "SHARE":
                return R.drawable.ic_notify_share;
            default:
                // Other types get their channel's icon; for example, TRIAL gets the offer icon and
                // any unlisted type the reminder icon.
                return getChannel(type).equals("Promotions") ? R.drawable.ic_notify_offer : R.drawable.ic_notify_reminder;
        }
    }

    /**
     * The "<type>_<id>" key of every stored alarm.
     */
    private List<String> storedKeys(Context context) {
        List<String> keys = new ArrayList<>();
        for (String key : prefs(context).getAll().keySet()) {
            // No other entry this class writes ends in "_time", so these keys are exactly the
            // stored schedules.
            if (key.endsWith("_time")) {
                keys.add(key.substring(0, key.length() - "_time".length()));
            }
        }
        return keys;
    }

    private static String typeOf(String key) {
        // Ids therefore contain no underscore while types may; for example,
        // "TRIAL_END_NOTIFICATION_4" gives "TRIAL_END_NOTIFICATION".
        return key.substring(0, key.lastIndexOf('_'));
    }

    /**
     * The key of the type's stored alarm with the earliest time, or null.
     */
    private String earliest(Context context, String type) {
        String found = null;
        for (String key : storedKeys(context)) {
            if (typeOf(key).equals(type) && (found == null || prefs(context).getLong(key + "_time", 0) < prefs(context).getLong(found + "_time", 0))) {
                found = key;
            }
        }
        return found;
    }

    private Intent alarmIntent(Context context, String key) {
        // Uses the stored action so the intent matches the one schedule armed; the type's default
        // action is only a fallback.
        return new Intent(prefs(context).getString(key + "_action", getAction(typeOf(key))))
                .setClass(context, AlarmReceiver.class);
    }
}
