/*
 * Writes category selection rows for one language, app, group and level into the user database,
 * and can wipe them all.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import database.UserDatabase;

/**
 * The user's category choices per language and app (CategoryState table of the user database).
 * State 5 = selected, 4 = not selected.
 */
public class CategoryStore {
    private final UserDatabase database;

    public CategoryStore(Context context) {
        database = UserDatabase.getInstance(context);
    }

    public void clear() {
        // A null where clause and null arguments delete every row, for every language and app.
        database.db.delete("CategoryState", null, null);
    }

    public void setCategoryState(int languageId, int appId, int groupId, int levelId, int state) {
        ContentValues values = new ContentValues();
        values.put("LanguageID", languageId);
        values.put("AppID", appId);
        values.put("GroupID", groupId);
        values.put("LevelID", levelId);
        values.put("State", state);
        // When a row clashes on one of the table's unique keys, CONFLICT_REPLACE removes the old
        // row before inserting, so calling again with a new state overwrites it.
        database.db.insertWithOnConflict("CategoryState", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
