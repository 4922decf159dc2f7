/*
 * Maps each easing choice to a platform TimeInterpolator, which ViewAnimator sets on every
 * animator it starts.
 */
package animation;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * The speed curve of an animation.
 */
public enum Easing {
    /**
     * Each constant holds a single interpolator instance, shared by every animation that uses that
     * easing.
     */
    IN(new AccelerateInterpolator()),
    OUT(new DecelerateInterpolator()),
    IN_OUT(new AccelerateDecelerateInterpolator());

    final TimeInterpolator interpolator;

    Easing(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }
}
