/*
 * Changes the activity's window attributes in place and keeps nothing between calls, so each
 * activity needs its own call.
 */
package helpers;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Window set-up before a screen's layout: content may extend into a display cutout, and the
 * layout resizes for the keyboard.
 */
public class WindowHelper {

    public void apply(Activity activity) {
        // The cutout-mode field and its constant exist only from Android 9 (API 28), so older
        // devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
