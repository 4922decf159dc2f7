/*
 * Uses two flags in the private "remote_config" preferences. fetch marks them fetched, getStatus
 * reports that mark in a new Status on each call, and isFeatureEnabled stays false until true is
 * stored.
 */
package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remote configuration, answered from the "remote_config" SharedPreferences: with no network there
 * is no remote value, so a fetch only marks the stored defaults as current.
 */
public class ConfigHelper {

    /**
     * Whether the configuration has been fetched.
     */
    public static class Status {
        public boolean passed;

        public Status(boolean passed) {
            this.passed = passed;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
    }

    public Status getStatus(Context context) {
        return new Status(prefs(context).getBoolean("fetched", false));
    }

    public boolean isFeatureEnabled(Context context) {
        return prefs(context).getBoolean("feature_enabled", false);
    }

    public void fetch(Activity activity) {
        // apply writes to disk later, but the in-memory value changes at once, so a getStatus
        // right after this reports passed as true.
        prefs(activity).edit().putBoolean("fetched", true).apply();
    }
}
