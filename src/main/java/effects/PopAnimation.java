/*
 * Animates a view's scale from 0 to 1 on both axes with the ViewPropertyAnimator.
 */
package effects;

import android.view.View;

/**
 * Pops a view in: it grows from nothing to full size around its centre.
 */
public class PopAnimation {
    public void start(View view, int durationMs, int delayMs) {
        // The scale is set to 0 at once, so the view stays invisible during the start delay;
        // start(v, 300, 100) waits 100 ms and then grows over 300 ms.
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(durationMs).setStartDelay(delayMs).start();
    }
}
