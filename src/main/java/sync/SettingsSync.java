/*
 * Writes one int per key into the "settings_sync" file, and each update overwrites the earlier
 * value for that key.
 */
package sync;

import android.content.Context;

/**
 * Queues one setting for the account's server copy, in the "settings_sync" SharedPreferences
 * (no server here: the queue is kept).
 */
public class SettingsSync {

    public void update(Context context, String key, int value) {
        context.getSharedPreferences("settings_sync", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
