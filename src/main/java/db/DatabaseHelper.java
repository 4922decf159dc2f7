/*
 * Opens the course-content database and exposes raw SQL queries on the underlying SQLiteDatabase,
 * with or without bound arguments.
 */
package db;

import android.content.Context;
import android.database.Cursor;

import database.BaseDatabase;

/**
 * The course-content database "Courses" (topics, subtopics and rules in Media, app and game
 * titles, level lists), built on first use from assets/courses.sql.
 */
public class DatabaseHelper extends BaseDatabase {

    public DatabaseHelper(Context context) {
        super(context, "Courses.db", "courses.sql");
    }

    public static DatabaseHelper getInstance(Context context) {
        return new DatabaseHelper(context.getApplicationContext());
    }

    public Cursor rawQuery(String sql) {
        // Same as the two-argument form with no arguments bound.
        return db.rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] args) {
        // Each "?" in the SQL takes the next entry of args in order; null means nothing is bound.
        // The caller closes the returned Cursor.
        return db.rawQuery(sql, args);
    }
}
