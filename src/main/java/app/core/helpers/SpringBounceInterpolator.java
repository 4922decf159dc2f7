/*
 * Gives Android animations a spring motion that starts at 0, overshoots and settles at 1.
 */
package app.core.helpers;

import android.view.animation.Interpolator;

/**
 * A spring that overshoots 1 and settles on it: a cosine of the given frequency whose swing
 * decays with the given amplitude as time constant.
 */
public class SpringBounceInterpolator implements Interpolator {
    private final double amplitude;
    private final double frequency;

    public SpringBounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // With amplitude 0.2 and frequency 10, time 0 gives 0, and time 1 gives 1 - e^-5 × cos 10
        // ≈ 1 + 0.0067 × 0.839 ≈ 1.006, just past 1.
        return (float) (1 - Math.exp(-time / amplitude) * Math.cos(frequency * time));
    }
}
