/*
 * Builds a three-button AlertDialog whose exit button reports onConfirm and whose OK and cancel
 * buttons both report onCancel to the Callback set on it.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Exit confirmation with three buttons: the exit button calls onConfirm; the OK and cancel buttons
 * (staying in the game) call onCancel.
 */
public class ExitDialog {
    private final Context context;
    /**
     * Read at click time; when null the buttons only close the dialog.
     */
    private Callback callback;

    public interface Callback {
        boolean onConfirm();

        boolean onCancel();
    }

    public ExitDialog(Context context) {
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show(String title, String message, String ok, String exit, String cancel, boolean cancelable, int iconRes) {
        // The neutral and negative buttons share stay(), so the host cannot tell them apart.
        // Closing a cancelable dialog with Back calls neither callback.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(iconRes)
                .setCancelable(cancelable)
                .setNeutralButton(ok, (d, which) -> stay())
                .setPositiveButton(exit, (d, which) -> {
                    if (callback != null) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(cancel, (d, which) -> stay())
                .show();
    }

    private void stay() {
        if (callback != null) {
            callback.onCancel();
        }
    }
}
