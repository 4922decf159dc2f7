/*
 * Runs two independent steps for a course: it adds a database row with zero progress, and it
 * stores the course id as current in the "settings" preferences.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import database.UserDatabase;

/**
 * Sets up a course's progress record and makes a course the current one.
 */
public class CourseProgress {
    private final Context context;

    public CourseProgress(Context context) {
        this.context = context;
    }

    /**
     * Adds the course's total-progress row (0) unless it exists.
     */
    public void initCourse(int courseId) {
        ContentValues values = new ContentValues();
        values.put("CourseID", courseId);
        values.put("Progress", 0);
        // When the row clashes on a unique key, CONFLICT_IGNORE leaves the existing row untouched,
        // so calling this again does not reset the progress to 0.
        UserDatabase.getInstance(context).db.insertWithOnConflict("totalProgress", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void selectCourse(int courseId) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("course_id", courseId).apply();
    }
}
