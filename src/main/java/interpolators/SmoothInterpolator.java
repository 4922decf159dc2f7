/*
 * Maps animation progress t in 0..1 to an eased fraction.
 */
package interpolators;

import android.view.animation.Interpolator;

/**
 * Smoothstep easing: slow start and end, 3t^2 - 2t^3.
 */
public class SmoothInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        // For t = 0.5: 0.25 * (3 - 1) = 0.5. The end points 0 and 1 map to themselves.
        return t * t * (3f - 2f * t);
    }
}
