/*
 * Shows a feedback dialog whose send button hands off to SupportHelper.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import com.norvotix.japanese.R;

/**
 * Asks a signed-in user once for feedback; "Send" opens the support request.
 */
public class FeedbackDialog {
    private final Activity activity;

    public FeedbackDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // A new SupportHelper is made on each tap of send; cancel has no listener and only closes
        // the dialog.
        new AlertDialog.Builder(activity).setTitle(R.string.feedback_title).setMessage(R.string.feedback_message)
                .setPositiveButton(R.string.feedback_send, (d, w) -> new com.norvotix.utils.SupportHelper(activity).openSupport(activity))
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
