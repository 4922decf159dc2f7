/*
 * NotificationCompat builder that takes the channel id, title and text in its constructor; every
 * other setting and the build call are left to the caller.
 */
package scheduling;

import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * A notification builder preset with the channel, the title and the text.
 */
public class AppNotificationBuilder extends NotificationCompat.Builder {

    public AppNotificationBuilder(Context context, String channel, String title, String message) {
        super(context, channel);
        setContentTitle(title);
        setContentText(message);
    }
}
