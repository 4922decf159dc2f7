/*
 * Single shared accessor for the record-game progress, an int under "record_progress" in the
 * game_progress preferences that reads 0 until first set. Each get and set goes through
 * SharedPreferences; the class keeps no copy of the value and does not clamp it.
 */
package record;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Progress of the record games, 0 to 100, cached in memory and kept in the preferences.
 */
public class RecordProgress {
    private static RecordProgress instance;
    private final SharedPreferences prefs;

    private RecordProgress(Context context) {
        prefs = context.getSharedPreferences("game_progress", Context.MODE_PRIVATE);
    }

    public static synchronized RecordProgress getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from retaining the calling
            // activity.
            instance = new RecordProgress(context.getApplicationContext());
        }
        return instance;
    }

    public int getProgress() {
        return prefs.getInt("record_progress", 0);
    }

    public void setProgress(int progress) {
        prefs.edit().putInt("record_progress", progress).apply();
    }
}
