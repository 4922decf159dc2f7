package com.norvotix.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;

import androidx.core.app.NotificationManagerCompat;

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

    public static int getCurrentCourseId(Context context) {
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
     * dp to whole pixels at the screen's density.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
