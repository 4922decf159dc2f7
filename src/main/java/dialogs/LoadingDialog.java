package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

/**
 * A spinner that blocks the screen while something loads. showDelayed shows it only if it is not
 * dismissed within the delay.
 */
public class LoadingDialog {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;
    private Dialog dialog;

    public void show(Activity activity) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(activity);
            dialog.setContentView(new ProgressBar(activity));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public void showDelayed(final Activity activity, int delayMs) {
        handler.removeCallbacksAndMessages(null);
        pending = () -> {
            pending = null;
            if (!activity.isFinishing()) {
                show(activity);
            }
        };
        handler.postDelayed(pending, delayMs);
    }

    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        pending = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
