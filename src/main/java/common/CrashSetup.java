/*
 * Passes the caller's flag to Firebase Crashlytics as its collection setting and does no other
 * start-up work.
 */
package common;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Turns crash reporting on or off at process start.
 */
public class CrashSetup {

    public static void init(Context context, boolean enabled) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled);
    }
}
