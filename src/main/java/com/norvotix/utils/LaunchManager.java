/*
 * Keeps the launch stage only in the shared settings under launch_stage. getInstance builds a new
 * wrapper on each call, so every instance reads and writes the same stored value.
 */
package com.norvotix.utils;

import android.content.Context;

/**
 * The stage the current launch has reached (0 = not started, 1 = splash screen set up), kept in
 * the settings.
 */
public class LaunchManager {
    private final Context context;

    private LaunchManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The manager of the app's launch stage; create tells whether the caller starts a launch (both
     * reach the same stored stage).
     */
    public static LaunchManager getInstance(Context context, boolean create) {
        // The create argument is not read; every call returns a fresh object.
        return new LaunchManager(context);
    }

    public void reset() {
        // Writing 0 returns the stage to not started.
        setStage(0);
    }

    public void setStage(int stage) {
        SettingsStore.prefs(context).edit().putInt("launch_stage", stage).apply();
    }
}
