/*
 * Writes one info log, tagged "Startup", that names the activity's simple class name.
 */
package helpers;

import android.app.Activity;
import android.util.Log;

/**
 * Start-up work of the main screen. The SDKs it would start are not used here, so it only logs
 * the start.
 */
public class StartupHelper {

    public void run(Activity activity) {
        Log.i("Startup", activity.getClass().getSimpleName());
    }
}
