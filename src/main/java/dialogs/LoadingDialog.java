/*
 * Shows a non-cancelable ProgressBar dialog, either at once or after a delay posted on a
 * main-thread Handler. dismiss clears any pending delayed show before closing, so a dismiss that
 * comes within the delay means the spinner never appears.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

/**
 * A progress spinner shown while something loads. dismiss() is safe before show().
 */
public class LoadingDialog {
    private Dialog dialog;
    /**
     * Bound to the main looper, so the delayed show runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void show(Activity activity) {
        // Skips a finishing activity and refuses a second spinner while one is showing.
        if (activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
        dialog.show();
    }

    public void dismiss() {
        // Cancels a pending showDelayed; for example showDelayed(a, 500) followed by dismiss at
        // 200 ms shows nothing.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Shows the spinner only if dismiss() does not come within the delay.
     */
    public void showDelayed(final Activity activity, int delayMs) {
        // A second call drops the earlier pending show, so the delay restarts from the latest
        // call.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> show(activity), delayMs);
    }
}
