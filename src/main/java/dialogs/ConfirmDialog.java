package dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Two-button confirmation. The positive button calls onPositive and onConfirm, the negative one
 * onNegative and onCancel; a listener overrides the pair it uses.
 */
public class ConfirmDialog {
    private final Context context;
    private Listener listener;

    public interface Listener {
        default boolean onPositive() {
            return false;
        }

        default boolean onNegative() {
            return false;
        }

        default boolean onConfirm() {
            return false;
        }

        default boolean onCancel() {
            return false;
        }
    }

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(String title, String message, String positive, String negative, boolean cancelable) {
        builder(title, message, positive, negative, cancelable).show();
    }

    /**
     * The detail line is shown under the message, with the icon beside the title.
     */
    public void show(String title, String message, String detail, String positive, String negative, boolean cancelable, int iconRes) {
        builder(title, message + "\n\n" + detail, positive, negative, cancelable).setIcon(iconRes).show();
    }

    private AlertDialog.Builder builder(String title, String message, String positive, String negative, boolean cancelable) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, (d, which) -> {
                    if (listener != null) {
                        listener.onPositive();
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(negative, (d, which) -> {
                    if (listener != null) {
                        listener.onNegative();
                        listener.onCancel();
                    }
                });
    }
}
