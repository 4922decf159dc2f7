/*
 * A CoordinatorLayout behavior for a BottomNavigationView that follows nested scrolls. It accepts
 * vertical scrolls, and each pre-scroll step animates the bar's translation off the screen or back
 * on.
 */
package com.norvotix.widgets;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Hides the bottom bar while the content scrolls down and shows it again when it scrolls up;
 * the bar can also be slid up, slid down or put back at once.
 */
public class BottomNavigationBehavior extends CoordinatorLayout.Behavior<BottomNavigationView> {
    /**
     * Milliseconds each slide animation runs.
     */
    private static final long DURATION = 200L;

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull BottomNavigationView child, @NonNull View directTarget,
                                       @NonNull View target, int axes, int type) {
        // Only a scroll whose axes are exactly vertical is tracked. A horizontal or two-axis
        // scroll then gets no pre-scroll calls here.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout parent, @NonNull BottomNavigationView child, @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        // Positive dy moves the content toward its end, so the bar slides away, and a dy of 0
        // leaves it where it is. Nothing is written to consumed, so the scrolling view still gets
        // the whole distance.
        if (dy > 0) {
            slideDown(child);
        } else if (dy < 0) {
            slideUp(child);
        }
    }

    public void slideUp(BottomNavigationView view) {
        // Cancelling first stops a running slide, so two animations do not drive translationY at
        // the same time.
        view.animate().cancel();
        view.animate().translationY(0f).setDuration(DURATION).start();
    }

    public void slideDown(BottomNavigationView view) {
        view.animate().cancel();
        // Moving by the full height puts the bar just below its place. Before layout the height is
        // 0 and the bar stays put.
        view.animate().translationY(view.getHeight()).setDuration(DURATION).start();
    }

    public void restore(BottomNavigationView view) {
        view.animate().cancel();
        view.setTranslationY(0f);
    }
}
