package com.norvotix.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

/**
 * Small helpers shared by the app's screens, receivers and services.
 */
public final class AppUtils {

    /**
     * The signed-in user's id, or "" while nobody is signed in.
     */
    public static String getUserId(Context context) {
        return SettingsStore.prefs(context).getString("user_id", "");
    }

    public static int getLanguageId(Context context) {
        return SettingsStore.prefs(context).getInt("course_id", 0);
    }

    public static boolean isPushAllowed(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * True when the app's main process is the foreground process.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Colours the status and navigation bars with the given colour resources.
     */
    public static void setSystemBarColors(Activity activity, int statusBarColor, int navigationBarColor) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, statusBarColor));
        activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, navigationBarColor));
    }

    /**
     * Pads the view by the system bars' insets, so its content stays clear of them.
     */
    public static void applyInsets(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return windowInsets;
        });
    }
}
