/*
 * A process-wide singleton over the "game_progress" preferences. It holds the application context
 * rather than any activity.
 */
package managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Progress of the sequence games, 0 to 100, cached in memory and kept in the preferences.
 */
public class SequenceProgress {
    private static SequenceProgress instance;
    private final SharedPreferences prefs;

    private SequenceProgress(Context context) {
        prefs = context.getSharedPreferences("game_progress", Context.MODE_PRIVATE);
    }

    /**
     * synchronized, so two threads cannot create separate instances.
     */
    public static synchronized SequenceProgress getInstance(Context context) {
        if (instance == null) {
            instance = new SequenceProgress(context.getApplicationContext());
        }
        return instance;
    }

    public int getProgress() {
        // 0 until a value has been stored.
        return prefs.getInt("sequence_progress", 0);
    }

    public void setProgress(int progress) {
        // apply writes to disk later but updates the in-memory copy at once, so getProgress sees
        // the new value immediately. The value is stored as given; keeping it within 0 to 100 is
        // up to the caller.
        prefs.edit().putInt("sequence_progress", progress).apply();
    }
}
