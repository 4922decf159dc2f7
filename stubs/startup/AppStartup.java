/*
 * Stand-in for Firebase's app initialization (FirebaseApp.initializeApp; the Firebase SDK is not
 * used here): it only keeps the application context for the other stand-ins.
 */
package startup;

import android.content.Context;

public class AppStartup {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
