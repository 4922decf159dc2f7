/*
 * Installs a click listener on the view at construction. The callback field is read on each click,
 * so setListener can be called later.
 */
package managers;

import android.view.View;

/**
 * Click handling with a short press animation: the view shrinks to 90 % and back, then the
 * listener runs.
 */
public class ClickAnimator {
    private Listener listener;

    public interface Listener {
        boolean onClick(View v);
    }

    public ClickAnimator(final View view, final boolean animate) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animate) {
                    // Shrinks to 90 % scale over 80 ms, then withEndAction grows it back to full
                    // size over another 80 ms.
                    v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(80).withEndAction(() -> v.animate().scaleX(1f).scaleY(1f).setDuration(80).start()).start();
                }
                if (listener != null) {
                    // Called in the same click, while the shrink is still running; its return
                    // value is not read.
                    listener.onClick(v);
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
