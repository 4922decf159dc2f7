/*
 * Opens the settings database file under its fixed name, seeded from settings.sql.
 */
package database;

import android.content.Context;

/**
 * The settings database; opened early at start-up. Built from assets/settings.sql on first use.
 */
public class SettingsDatabase extends BaseDatabase {

    public SettingsDatabase(Context context) {
        super(context, "Settings.db", "settings.sql");
    }

    public static SettingsDatabase getInstance(Context context) {
        // Each call builds a new object from the application context rather than the caller's
        // context.
        return new SettingsDatabase(context.getApplicationContext());
    }
}
