/*
 * Stores per-language user settings in the UserLanguages table. Each public method packs one or
 * two columns into a ContentValues and hands them to update, which first makes sure a row exists
 * for the language id and then overwrites only those columns. It opens the same Languages.db file,
 * built from the same languages.sql, as LanguagesDatabase.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Writes the user's language choices and the localized-name descriptors of words and phrases into
 * the UserLanguages table of the languages database.
 */
public class LanguageDescriptorsDatabase extends BaseDatabase {

    public LanguageDescriptorsDatabase(Context context) {
        super(context, "Languages.db", "languages.sql");
    }

    public static LanguageDescriptorsDatabase getInstance(Context context) {
        // Uses the application context so the object holds no activity; every call builds a new
        // object.
        return new LanguageDescriptorsDatabase(context.getApplicationContext());
    }

    public boolean updateLanguage(int languageId, int selected) {
        ContentValues values = new ContentValues();
        values.put("Selected", selected);
        return update(languageId, values);
    }

    public boolean updateWordsDescriptor(int languageId, int param1, int param2) {
        // For example, updateWordsDescriptor(3, 5, 7) sets WordsParam1 = 5 and WordsParam2 = 7 on
        // the row with LanguageID 3, and leaves Selected and the phrase columns as they were.
        ContentValues values = new ContentValues();
        values.put("WordsParam1", param1);
        values.put("WordsParam2", param2);
        return update(languageId, values);
    }

    public boolean updatePhrasesDescriptor(int languageId, int param1, int param2) {
        ContentValues values = new ContentValues();
        values.put("PhrasesParam1", param1);
        values.put("PhrasesParam2", param2);
        return update(languageId, values);
    }

    /**
     * Writes the values into the language's row, adding the row when missing; true when written.
     */
    private boolean update(int languageId, ContentValues values) {
        try {
            // The bare-key insert runs first so that the update below has a row to change; with
            // conflicts ignored, an existing row is kept.
            ContentValues key = new ContentValues();
            key.put("LanguageID", languageId);
            db.insertWithOnConflict("UserLanguages", null, key, SQLiteDatabase.CONFLICT_IGNORE);
            // update returns the number of rows changed, so true means at least one row matched
            // the id; an exception from either call gives false instead of propagating.
            return db.update("UserLanguages", values, "LanguageID = ?", new String[]{String.valueOf(languageId)}) > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
