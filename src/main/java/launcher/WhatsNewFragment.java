/*
 * A one-time screen on the splash layout. isDue decides from the stored seen-version and the
 * launch count; the button stores VERSION and then moves on to the main screen.
 */
package launcher;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvotix.activities.SplashActivity;
import com.norvotix.japanese.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SettingsStore;

/**
 * Lists the new features once: its button records this version's list as seen and opens the main
 * screen.
 */
public class WhatsNewFragment extends Fragment {
    /**
     * Compared with the stored version, so raising this number makes the list due again for
     * everyone who saw an older list.
     */
    public static final int VERSION = 1841;

    /**
     * The list is due until this version's list was seen, except before the first launch is counted.
     */
    public static boolean isDue(Context context) {
        // A stored 0 with 3 launches: due. A stored value of at least VERSION, or a launch count
        // of 0: not due.
        return SettingsStore.getWhatsNewVersion(context) < VERSION && AppUtils.getLaunchCount(context) != 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        ((TextView) view.findViewById(R.id.screen_text)).setText(getString(R.string.whats_new_title) + "\n" + getString(R.string.whats_new_text));
        Button close = view.findViewById(R.id.screen_button);
        close.setText(R.string.unsupported_close);
        close.setOnClickListener(v -> {
            // Stored before navigating, so the list stops being due even when the host is not
            // SplashActivity and nothing opens.
            SettingsStore.setWhatsNewVersion(requireContext(), VERSION);
            if (getActivity() instanceof SplashActivity) {
                ((SplashActivity) getActivity()).openMainActivity();
            }
        });
        return view;
    }
}
