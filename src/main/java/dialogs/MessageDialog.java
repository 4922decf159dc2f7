package dialogs;

import android.app.AlertDialog;
import android.app.Activity;

/**
 * A message with an OK button; the title may be null.
 */
public class MessageDialog {
    public void show(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
