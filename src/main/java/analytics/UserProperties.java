/*
 * Each call stores one float under its key, and a repeated key overwrites the earlier value; apply
 * saves in the background.
 */
package analytics;

import android.content.Context;

/**
 * User properties for analytics. With no analytics service they are kept in the "user_properties"
 * preferences.
 */
public class UserProperties {
    public void set(Context context, String key, float value) {
        context.getSharedPreferences("user_properties", Context.MODE_PRIVATE).edit().putFloat(key, value).apply();
    }
}
