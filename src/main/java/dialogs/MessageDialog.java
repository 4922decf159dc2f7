/*
 * Shows an AlertDialog with a title, a message and one closing button, and keeps the latest dialog
 * so dismiss can close it.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A message with a title and an OK (or named) button that closes it; show returns the dialog
 * shown (null while the activity finishes).
 */
public class MessageDialog {
    /**
     * Only the most recent dialog is kept; an earlier one is no longer reachable through dismiss.
     */
    private AlertDialog dialog;

    public AlertDialog show(Activity activity, String title, String message) {
        return showWithButton(activity, title, message, activity.getString(android.R.string.ok));
    }

    public AlertDialog showWithButton(Activity activity, String title, String message, String button) {
        if (activity.isFinishing()) {
            return null;
        }
        // The button has no listener, so pressing it only closes the dialog.
        dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
        return dialog;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
