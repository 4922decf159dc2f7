/*
 * Opens the statistics database file under its fixed name, seeded from stats.sql.
 */
package database;

import android.content.Context;

/**
 * The statistics database; opened early at start-up. Built from assets/stats.sql on first use.
 */
public class StatsDatabase extends BaseDatabase {

    public StatsDatabase(Context context) {
        super(context, "Stats.db", "stats.sql");
    }

    public static StatsDatabase getInstance(Context context) {
        // Each call builds a new object from the application context, not the caller's.
        return new StatsDatabase(context.getApplicationContext());
    }
}
