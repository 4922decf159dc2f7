/*
 * Reads and writes per-language game values in a SharedPreferences given by the caller. Every key
 * ends with the language id, so each language keeps its own values.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-language game settings, stored in the "settings" preferences under the language id.
 */
public class GameSettings {
    private final SharedPreferences prefs;
    private final int languageId;

    public GameSettings(SharedPreferences prefs, int languageId) {
        this.prefs = prefs;
        this.languageId = languageId;
    }

    /**
     * 1 gives haptic feedback on the back button.
     */
    public int getFeedbackMode() {
        // For language 3 the key is "feedback_mode_3". With nothing stored, the mode is 0.
        return prefs.getInt("feedback_mode_" + languageId, 0);
    }

    public float getPrimarySpeed() {
        return prefs.getFloat("primary_speed_" + languageId, 1f);
    }

    public float getSecondarySpeed() {
        return prefs.getFloat("secondary_speed_" + languageId, 1f);
    }

    public float getSpeedRate() {
        return prefs.getFloat("speed_rate_" + languageId, 1f);
    }

    /**
     * 1 lets a game cancel its audio.
     */
    public int getStopMode() {
        // Unlike the feedback mode, this defaults to 1 when nothing is stored.
        return prefs.getInt("stop_mode_" + languageId, 1);
    }

    public void saveSpeedRate(Context context, float rate) {
        // apply writes in the background, but a read right after already sees the new rate in
        // memory.
        prefs.edit().putFloat("speed_rate_" + languageId, rate).apply();
    }
}
