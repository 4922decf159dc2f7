/*
 * Builds the fade-in animator that ViewAnimator.Builder uses when no other animation is set.
 */
package animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fades a view in from transparent to opaque.
 */
public class FadeAnimation extends BaseAnimation {

    @Override
    Animator create(View view) {
        // Alpha is zeroed before the view is made visible, so the view does not appear at full
        // opacity first.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        return ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
    }
}
