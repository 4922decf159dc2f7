/*
 * A DialogFragment that keeps its page number in its arguments, so the page survives recreation.
 * The open/close listener is a plain field set by the caller, so it is lost when the dialog is
 * recreated.
 */
package hints;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.norvotix.japanese.R;

/**
 * Hints for the record games, on the page given to show(); the listener hears it open and close.
 */
public class RecordHintsDialog extends DialogFragment {
    private Listener listener;

    public interface Listener {
        void onOpen();

        void onClose();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The arguments are set before the show transaction starts, and the fragment is added under
     * the tag "recordHints".
     */
    public void show(FragmentManager manager, int page) {
        Bundle args = new Bundle();
        args.putInt("page", page);
        setArguments(args);
        show(manager, "recordHints");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The page is 1 when there are no arguments or no "page" entry.
        int page = getArguments() == null ? 1 : getArguments().getInt("page", 1);
        return new AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.game_hints_info, page))
                .setPositiveButton(R.string.game_close, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the dialog becomes visible again, so onOpen can be heard more
        // than once for the same dialog.
        if (listener != null) {
            listener.onOpen();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs however the dialog goes away, including the Close button, whose null click listener
        // simply dismisses the dialog.
        if (listener != null) {
            listener.onClose();
        }
    }
}
