/*
 * Reuses the splash-screen layout to show the onboarding title and a continue button. A tap
 * disables the button and, only when the host is SplashActivity, calls its finishStartup(false).
 * Under any other host the tap just leaves the button disabled.
 */
package onboarding;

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
 * First-launch onboarding: its continue button finishes start-up.
 */
public class OnboardingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        ((TextView) view.findViewById(R.id.screen_text)).setText(R.string.onboarding_title);
        Button next = view.findViewById(R.id.screen_button);
        next.setText(R.string.onboarding_continue);
        next.setOnClickListener(v -> {
            // Disabling first keeps a quick second tap from calling finishStartup again.
            next.setEnabled(false);
            if (getActivity() instanceof SplashActivity) {
                ((SplashActivity) getActivity()).finishStartup(false);
            }
        });
        return view;
    }
}
