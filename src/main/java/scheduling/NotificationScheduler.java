package scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Schedules the local reminder and offer notifications as alarms for AlarmReceiver, and keeps
 * each type's scheduled time in the "notifications" SharedPreferences.
 */
public class NotificationScheduler {
    private static final long DAY = 24L * 60 * 60 * 1000;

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
                return "notification_" + type.toLowerCase();
        }
    }

    /**
     * The time to show a type next: mode days from now.
     */
    public long computeTime(Context context, String type, int course, int id, int mode) {
        return System.currentTimeMillis() + mode * DAY;
    }

    public void schedule(Context context, String type, int course, int id, String action, long time) {
        Intent intent = new Intent(action)
                .setClassName(context, "com.norvotix.utils.notifications.AlarmReceiver")
                .putExtra("type", type)
                .putExtra("course", course)
                .putExtra("id", id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, type.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
        prefs(context).edit().putLong(type + "_time", time).apply();
    }
}
