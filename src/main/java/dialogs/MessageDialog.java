package dialogs;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A message with a title and an OK (or named) button that closes it.
 */
public class MessageDialog {
    private AlertDialog dialog;

    public void show(Activity activity, String title, String message) {
        showWithButton(activity, title, message, activity.getString(android.R.string.ok));
    }

    public void showWithButton(Activity activity, String title, String message, String button) {
        if (activity.isFinishing()) {
            return;
        }
        dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
