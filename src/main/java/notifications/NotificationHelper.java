/*
 * Collects the notification manager, the event bus, MessageDialog and NotificationScheduler behind
 * one helper. Each method stands alone, and the helper keeps no state.
 */
package notifications;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.norvotix.japanese.R;
import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import dialogs.MessageDialog;
import events.MainEvent;
import scheduling.NotificationScheduler;

/**
 * Posts the app's own notifications (coins returned, support replies), the welcome message and
 * the daily reminder.
 */
public class NotificationHelper {
    /**
     * Every notification posted by showNotification uses this one channel id.
     */
    static final String CHANNEL = "general";

    public void showNotification(Context context, int id, int priority, String title, String text) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Channels exist from Android 8 (API 26). Creating an existing channel again does not
        // reset the user's settings for it, so the call is allowed on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Posting with an id that is already shown replaces that notification. From Android 8 the
        // channel's importance, not this priority, decides how it appears; setAutoCancel removes
        // it when tapped.
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL).setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title).setContentText(text).setPriority(priority).setAutoCancel(true).build());
    }

    /**
     * Tells the main screen that the notifications changed, so it refreshes its badge.
     */
    public void dispatch(Context context) {
        EventBus.getDefault().post(new MainEvent(25));
    }

    public void showWelcome(Activity activity) {
        new MessageDialog().show(activity, activity.getString(R.string.welcome_title), activity.getString(R.string.welcome_message));
    }

    /**
     * Schedules tomorrow's daily reminder for the current course.
     */
    public void scheduleDaily(Context context) {
        NotificationScheduler scheduler = new NotificationScheduler();
        int course = AppUtils.getLanguageId(context);
        // The same kind, course and 1 go to both calls, so the computed time belongs to the alarm
        // being set.
        scheduler.schedule(context, "DAILYREMINDER", course, 1, scheduler.getAction("DAILYREMINDER"),
                scheduler.computeTime(context, "DAILYREMINDER", course, 1, 1));
    }
}
