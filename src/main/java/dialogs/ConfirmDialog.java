/*
 * Wraps an AlertDialog with a positive and a negative button and forwards each button press to a
 * Listener. The listener field is read only when a button is clicked, so it may be set before or
 * after show. Both show forms build the dialog through one builder method; the game form adds a
 * detail line and an icon. Each button calls its two callbacks in a fixed order, and the return
 * values are ignored.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A two-button confirm dialog; the listener hears which button was pressed: the positive button
 * calls onPositive and onConfirm, the negative one onNegative and onCancel (the game screens use
 * the second pair, so each pair has a default).
 */
public class ConfirmDialog {

    private final Context context;
    /**
     * May stay null; the buttons then only close the dialog.
     */
    private Listener listener;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A cancelable dialog also closes on Back or an outside tap, without calling the listener.
     * Returns the dialog shown.
     */
    public AlertDialog show(String title, String message, String positive, String negative, boolean cancelable) {
        // The dialog is returned so the caller can dismiss it later.
        return builder(title, message, positive, negative, cancelable).show();
    }

    /**
     * The game form: the detail line goes under the message, the icon beside the title.
     */
    public void show(String title, String message, String detail, String positive, String negative, boolean cancelable, int iconRes) {
        // For example, message "Quit?" and detail "Progress is lost" give "Quit?", a blank line,
        // then "Progress is lost". This form returns nothing, so the caller cannot dismiss the
        // dialog itself.
        builder(title, message + "\n\n" + detail, positive, negative, cancelable).setIcon(iconRes).show();
    }

    private AlertDialog.Builder builder(String title, String message, String positive, String negative, boolean cancelable) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onPositive always runs before onConfirm, and the click closes the dialog
                        // whatever either callback returns.
                        if (listener != null) {
                            listener.onPositive();
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onNegative always runs before onCancel.
                        if (listener != null) {
                            listener.onNegative();
                            listener.onCancel();
                        }
                    }
                });
    }

    /**
     * Every method has a default that does nothing and returns false, so an implementer overrides
     * only the pair it uses; this class never reads the returned values.
     */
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
}
