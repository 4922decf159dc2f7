/*
 * Wraps a SharedPreferences given by the caller, with getters for two int settings and a setter
 * for the script value.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App configuration kept in the settings: screen orientation mode and Chinese script ("ch").
 */
public class AppConfig {
    private final SharedPreferences prefs;

    public AppConfig(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * 1 = portrait only; 0 = follow the device.
     */
    public int getOrientationMode() {
        return prefs.getInt("orientation_mode", 0);
    }

    public void setChineseScript(Context context, int script) {
        // Uses the same "ch" key that getValue reads, which defaults to 0. apply saves without
        // blocking.
        prefs.edit().putInt("ch", script).apply();
    }

    /**
     * The Chinese script setting.
     */
    public int getValue() {
        return prefs.getInt("ch", 0);
    }
}
