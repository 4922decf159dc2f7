/*
 * Opens the languages database file for reading and passes raw SQL straight through to the
 * inherited rawQuery.
 */
package database;

import android.content.Context;
import android.database.Cursor;

/**
 * The languages database (tables Languages, LanguageDescriptors, UserLanguages). Built from
 * assets/languages.sql on first use.
 */
public class LanguagesDatabase extends BaseDatabase {

    public LanguagesDatabase(Context context) {
        super(context, "Languages.db", "languages.sql");
    }

    public static LanguagesDatabase getInstance(Context context) {
        // A fresh object on each call, bound to the application context.
        return new LanguagesDatabase(context.getApplicationContext());
    }

    public Cursor query(String sql) {
        // The SQL is run as given, with no bound arguments; the caller closes the returned Cursor.
        return rawQuery(sql);
    }
}
