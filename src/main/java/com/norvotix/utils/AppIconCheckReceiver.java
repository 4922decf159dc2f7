/*
 * Turns the SplashActivity launcher entry back on whenever a broadcast reaches the receiver, or
 * whenever another class calls check directly. Both paths run the same check.
 */
package com.norvotix.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Keeps the app's launcher icon (the SplashActivity entry) enabled.
 */
public class AppIconCheckReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        check(context);
    }

    public static void check(Context context) {
        ComponentName launcher = new ComponentName(context, "com.norvotix.activities.SplashActivity");
        PackageManager manager = context.getPackageManager();
        // Only the explicitly disabled state is changed; the default state keeps the manifest's
        // setting. DONT_KILL_APP lets the running process survive the switch.
        if (manager.getComponentEnabledSetting(launcher) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            manager.setComponentEnabledSetting(launcher, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }
}
