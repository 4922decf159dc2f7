/*
 * Factory for an onboarding screen that stores the step under "step" in its arguments; the
 * inherited view does not read that argument.
 */
package onboarding;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Onboarding resumed at a given step (argument "step").
 */
public class OnboardingStepFragment extends OnboardingFragment {

    public static Fragment newInstance(int step) {
        OnboardingStepFragment fragment = new OnboardingStepFragment();
        Bundle args = new Bundle();
        args.putInt("step", step);
        fragment.setArguments(args);
        return fragment;
    }
}
