package database;

import android.content.Context;

/**
 * The words database (categories of words). Built from assets/words.sql on first use.
 */
public class WordsDatabase extends BaseDatabase {

    public WordsDatabase(Context context) {
        super(context, "FEL_Words.db", "words.sql");
    }

    public static WordsDatabase getInstance(Context context) {
        return new WordsDatabase(context.getApplicationContext());
    }
}
