/*
 * Shows a title and a start button on the shared splash layout. A button tap and a result reported
 * by the host both end in onResultReceived, which hands control back to SplashActivity.
 */
package launcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvotix.activities.SplashActivity;
import com.norvotix.japanese.R;

/**
 * First-launch screen of app 1: its start button finishes start-up. A screen it starts reports back
 * through the host: a result (999) finishes start-up, a dismissal (888) lets the user start again.
 */
public class FirstAppLauncherFragment extends Fragment {
    Button startButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        ((TextView) view.findViewById(R.id.screen_text)).setText(R.string.launcher_title);
        startButton = view.findViewById(R.id.screen_button);
        startButton.setText(R.string.launcher_start);
        // A tap takes the same path as a reported result.
        startButton.setOnClickListener(v -> onResultReceived());
        return view;
    }

    public void onResultReceived() {
        if (startButton != null) {
            // Disabling the button first keeps a second tap from finishing start-up again;
            // onResultDismissed is the only place that re-enables it. The null check covers calls
            // made before the view exists.
            startButton.setEnabled(false);
        }
        // Nothing is finished when the fragment is detached (getActivity returns null) or is
        // hosted by another activity.
        if (getActivity() instanceof SplashActivity) {
            ((SplashActivity) getActivity()).finishStartup(false);
        }
    }

    public void onResultDismissed() {
        if (startButton != null) {
            startButton.setEnabled(true);
        }
    }
}
