/*
 * Subclasses build the Animator in create, and ViewAnimator then applies this object's duration
 * and easing to it before starting it.
 */
package animation;

import android.animation.Animator;
import android.view.View;

/**
 * An animation with a duration and an easing, run on a view by ViewAnimator.
 */
public abstract class BaseAnimation {
    /**
     * Defaults are 300 ms and IN_OUT; both setters return this so that calls can be chained.
     */
    long duration = 300L;
    Easing easing = Easing.IN_OUT;

    public BaseAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public BaseAnimation setEasing(Easing easing) {
        this.easing = easing;
        return this;
    }

    abstract Animator create(View view);
}
