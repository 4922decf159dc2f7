/*
 * Runs the second stage of the end-game reward sequence when the full-screen Lottie view built by
 * EndGameLayoutListener repeats. It reveals the star circle, makes the stored views visible and
 * fades them in with staggered timing. It then moves the full-screen view from its centred start
 * to the target position over 600 ms. When that move ends, EndGameFrameAnimationListener hands the
 * animation over to the layout's own animation view.
 */
package com.norvotix.activities.baseGames;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.japanese.R;

import app.core.utils.animations.FadeAnimator;
import app.core.utils.animations.MoveAnimator;

public class EndGameAnimationListener extends AnimatorListenerAdapter {

    public final EndGameLayoutListener layoutListener;
    public final int minSize;
    public final int measuredWidth;
    public final int[] fromPosition;
    public final int[] toPosition;
    public final LottieAnimationView animationView;

    public EndGameAnimationListener(EndGameLayoutListener layoutListener, int minSize, int measuredWidth, int[] fromPosition, int[] toPosition, LottieAnimationView fullScreenAnimation) {
        this.layoutListener = layoutListener;
        this.minSize = minSize;
        this.measuredWidth = measuredWidth;
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
        this.animationView = fullScreenAnimation;
    }


    @Override
    public void onAnimationRepeat(Animator animation) {
        layoutListener.star.showStars(true);
        layoutListener.view1.setVisibility(View.VISIBLE);
        // view2 is optional, so it is null-checked both when shown and when faded; view1 and view3
        // keep their fixed timing values (0 and 750) either way.
        if (layoutListener.view2 != null) {
            layoutListener.view2.setVisibility(View.VISIBLE);
        }
        layoutListener.view3.setVisibility(View.VISIBLE);
        new FadeAnimator().fadeIn(layoutListener.view1, 350, 0);
        if (layoutListener.view2 != null) {
            new FadeAnimator().fadeIn(layoutListener.view2, 350, 375);
        }
        new FadeAnimator().fadeIn(layoutListener.view3, 350, 750);
        super.onAnimationRepeat(animation);

        MoveAnimator positionAnimator = new MoveAnimator(animationView, fromPosition, toPosition, minSize, measuredWidth);
        positionAnimator.setDuration(600);
        positionAnimator.start();

        // When the move ends, the frame listener copies this view's current frame onto the
        // layout's animation view and removes this view.
        positionAnimator.setListener(new EndGameFrameAnimationListener(this));

        // The layout may hold no view with this id, hence the null check before removing it.
        RelativeLayout inflatedDialogView = layoutListener.layout.findViewById(R.id.fullScreenDialog);
        if (inflatedDialogView != null) {
            layoutListener.layout.removeView(inflatedDialogView);
        }
    }
}
