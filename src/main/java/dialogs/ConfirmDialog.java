package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A two-button confirm dialog; the listener hears which button was pressed.
 */
public class ConfirmDialog {

    private final Context context;
    private Listener listener;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A cancelable dialog also closes on Back or an outside tap, without calling the listener.
     */
    public void show(String title, String message, String positive, String negative, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onPositive();
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onNegative();
                    }
                })
                .show();
    }

    public interface Listener {
        boolean onPositive();

        boolean onNegative();
    }
}
