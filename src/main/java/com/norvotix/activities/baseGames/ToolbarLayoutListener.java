/*
 * Slides the toolbar container in from above after its first layout pass, but only when the setup
 * task asked for animation and the screen isn't 34.
 */
package com.norvotix.activities.baseGames;

import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;

public class ToolbarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final ToolbarSetupTask toolbarTask;

    public ToolbarLayoutListener(ToolbarSetupTask toolbarTask) {
        this.toolbarTask = toolbarTask;
    }

    @Override
    public void onGlobalLayout() {
        // Removed at once so the slide runs only for the first layout after ToolbarSetupTask
        // registered this listener.
        toolbarTask.activity.toolbarContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        if (toolbarTask.animate && toolbarTask.screenId != 34) {
            // Starts shifted up by the measured height, e.g. -120 px for a 120 px toolbar, and
            // moves to 0 over 500 ms; fill-after is false, so the end transform isn't held.
            TranslateAnimation toolbarInAnim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, -toolbarTask.activity.toolbarContainer.getMeasuredHeight(), TranslateAnimation.ABSOLUTE, 0f);
            toolbarInAnim.setDuration(500);
            toolbarInAnim.setFillAfter(false);

            toolbarTask.activity.toolbarContainer.startAnimation(toolbarInAnim);
        }
    }
}
