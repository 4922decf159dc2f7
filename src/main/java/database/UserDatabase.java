/*
 * Opens the current user's database, whose file name is looked up in the stored settings each time
 * an object is built.
 */
package database;

import android.content.Context;

import com.norvotix.utils.SettingsStore;

/**
 * The user's database (time in app, progress, category choices), named by
 * {@link SettingsStore#getUserDbName}. Built from assets/user.sql on first use.
 */
public class UserDatabase extends BaseDatabase {

    public UserDatabase(Context context) {
        // The name is read at construction, so a changed stored name takes effect on the next
        // getInstance, not on existing objects.
        super(context, SettingsStore.getUserDbName(context), "user.sql");
    }

    public static UserDatabase getInstance(Context context) {
        return new UserDatabase(context.getApplicationContext());
    }
}
