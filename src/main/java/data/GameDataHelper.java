/*
 * Gives a game screen a public handle on the DatabaseHelper instance for its context.
 */
package data;

import android.content.Context;

import db.DatabaseHelper;

/**
 * Access to the course content for a game screen.
 */
public class GameDataHelper {
    public final DatabaseHelper database;

    public GameDataHelper(Context context) {
        database = DatabaseHelper.getInstance(context);
    }
}
