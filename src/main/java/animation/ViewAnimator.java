/*
 * Builder pairs a view with an animation, and start asks that animation for a fresh Animator, then
 * applies the animation's duration and easing before starting it.
 */
package animation;

import android.animation.Animator;
import android.view.View;

/**
 * Runs one animation on one view, built with ViewAnimator.Builder.
 */
public class ViewAnimator {
    private final View view;
    private final BaseAnimation animation;

    /**
     * Package-private, so instances come only from Builder.
     */
    ViewAnimator(View view, BaseAnimation animation) {
        this.view = view;
        this.animation = animation;
    }

    /**
     * Each call builds a new Animator, so start can be repeated; with FadeAnimation, every repeat
     * resets the view to transparent first.
     */
    public void start() {
        Animator animator = animation.create(view);
        animator.setDuration(animation.duration);
        animator.setInterpolator(animation.easing.interpolator);
        animator.start();
    }

    public static class Builder {
        private final View view;
        /**
         * Each Builder gets its own FadeAnimation until setAnimation replaces it.
         */
        private BaseAnimation animation = new FadeAnimation();

        public Builder(View view) {
            this.view = view;
        }

        public Builder setAnimation(BaseAnimation animation) {
            this.animation = animation;
            return this;
        }

        public ViewAnimator build() {
            return new ViewAnimator(view, animation);
        }
    }
}
