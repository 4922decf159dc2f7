/*
 * Opens the phrases database file under its fixed name, seeded from phrases.sql.
 */
package database;

import android.content.Context;

/**
 * The phrases database (categories of phrases). Built from assets/phrases.sql on first use.
 */
public class PhrasesDatabase extends BaseDatabase {

    public PhrasesDatabase(Context context) {
        super(context, "FEL_Phrases.db", "phrases.sql");
    }

    public static PhrasesDatabase getInstance(Context context) {
        // Each call builds a new object from the application context rather than the caller's
        // context.
        return new PhrasesDatabase(context.getApplicationContext());
    }
}
