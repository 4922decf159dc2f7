/*
 * Scales a view down while it is pressed and restores it on release, through a touch listener. The
 * click handler is set separately through a setter that returns this, so calls can be chained.
 */
package helpers;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Makes a view clickable with a press effect: while pressed it shrinks slightly (when animate is
 * true) and a tap calls the click listener.
 */
public class PressEffect {
    private final View view;

    @SuppressLint("ClickableViewAccessibility")
    public PressEffect(View view, boolean animate) {
        this.view = view;
        if (animate) {
            // Returning false passes every event on to the view, so its own click handling, and
            // the listener set below, still run. ACTION_CANCEL restores the scale when a parent
            // takes over the gesture.
            view.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).start();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                }
                return false;
            });
        }
    }

    public PressEffect setClickListener(ClickListener listener) {
        view.setOnClickListener(listener::onClick);
        return this;
    }

    public interface ClickListener {
        boolean onClick(View v);
    }
}
