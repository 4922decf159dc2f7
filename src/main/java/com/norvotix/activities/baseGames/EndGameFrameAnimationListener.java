/*
 * Completes the reward hand-off once the moving full-screen view reaches its target. It makes the
 * layout's own animation view visible, gives it the moving view's current frame and removes the
 * moving view from the layout.
 */
package com.norvotix.activities.baseGames;

import android.view.View;

import app.core.utils.animations.MoveAnimator;

public class EndGameFrameAnimationListener implements MoveAnimator.Listener {

    public final EndGameAnimationListener animationListener;

    public EndGameFrameAnimationListener(EndGameAnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    @Override
    public void onEnd(View view) {
        animationListener.layoutListener.animationView.setVisibility(View.VISIBLE);
        animationListener.layoutListener.animationView.s();
        animationListener.layoutListener.animationView.setFrame(animationListener.animationView.getFrame());
        animationListener.layoutListener.layout.removeView(animationListener.animationView);
    }
}
