/*
 * Reads the goal as an int from the private "settings" preferences and returns it widened to long
 * minutes.
 */
package games;

import android.content.Context;

/**
 * The daily study goal the user chose, in minutes (10 until one is chosen).
 */
public class DailyGoal {
    public long getMinutes(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("daily_goal_minutes", 10);
    }
}
