package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * A progress spinner shown while something loads. dismiss() is safe before show().
 */
public class LoadingDialog {
    private Dialog dialog;

    public void show(Activity activity) {
        if (activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
