/*
 * Registers the two notification channels that notifications must name to be posted on Android 8.0
 * and later. Each channel's id and user-visible name are the same string.
 */
package setup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Process set-up: creates the "Promotions" notification channel that offer notifications
 * (e.g. the trial reminder) are posted on, and the "Reminders" channel of the study reminders.
 */
public class AppSetupTask {

    public void run(Context context) {
        // Channels exist only from API 26 (O), so older devices skip this and post without a
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A missing service is skipped silently. Creating a channel that already exists with
            // the same values does nothing, so run may be called on every start.
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel("Promotions", "Promotions", NotificationManager.IMPORTANCE_DEFAULT));
                manager.createNotificationChannel(new NotificationChannel("Reminders", "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }
}
