/*
 * Starts the end-game reward sequence once the layout has been measured. It computes a start and a
 * target position and adds a square LottieAnimationView sized to the layout's shorter side. It
 * fades that view in and plays the named animation with EndGameAnimationListener attached. That
 * listener, and EndGameFrameAnimationListener after it, read the star, views and layout stored
 * here.
 */
package com.norvotix.activities.baseGames;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.japanese.R;
import com.norvotix.utils.animations.EndGameCircleStar;

import app.core.utils.animations.FadeAnimator;

public class EndGameLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final AbstractActivity activity;
    public final RelativeLayout layout;
    public final LottieAnimationView animationView;
    public final int orientation;
    public final String animationName;
    public final EndGameCircleStar star;
    public final View view1;
    public final View view2;
    public final View view3;

    public EndGameLayoutListener(AbstractActivity activity, RelativeLayout layout, LottieAnimationView starsRewardAnimation, int currentOrientation, String endRewardAnimationName, EndGameCircleStar circleAnimation, View bees, View reward, View repeat) {
        this.activity = activity;
        this.layout = layout;
        this.animationView = starsRewardAnimation;
        this.orientation = currentOrientation;
        this.animationName = endRewardAnimationName;
        this.star = circleAnimation;
        this.view1 = bees;
        this.view2 = reward;
        this.view3 = repeat;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistered first so the setup runs once, even though later layout passes, including
        // the one caused by addView below, would call it again.
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        final int[] fromPosition = new int[2];
        final int[] toPosition = new int[2];
        // The new view is a square of the shorter side. A 1920x1080 landscape layout gives 1080,
        // so the start x is (1920-1080)/2 = 420 and the start y is (1080-1080)/2 = 0, which
        // centres it.
        int minDimension = Math.min(layout.getMeasuredWidth(), layout.getMeasuredHeight());
        int animationDimension = animationView.getMeasuredWidth();

        // In landscape the target x adds sizableContainer's x to the animation view's x. In
        // portrait the start x stays at its initial 0 and the target centres the animation view's
        // width, e.g. (1080-300)/2 = 390.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            View sizableContainer = layout.findViewById(R.id.sizableContainer);
            fromPosition[0] = (int) ((layout.getMeasuredWidth() - minDimension) / 2f);
            toPosition[0] = (int) (animationView.getX() + sizableContainer.getX());
        } else {
            toPosition[0] = (int) ((layout.getMeasuredWidth() - animationDimension) / 2f);
        }
        fromPosition[1] = (int) ((layout.getMeasuredHeight() - minDimension) / 2f);
        toPosition[1] = (int) animationView.getY();
        LottieAnimationView fullScreenAnimation = new LottieAnimationView(activity);
        RelativeLayout.LayoutParams fullScreenParams = new RelativeLayout.LayoutParams(minDimension, minDimension);
        layout.addView(fullScreenAnimation, fullScreenParams);
        new FadeAnimator().fadeIn(fullScreenAnimation, 350, 150);
        fullScreenAnimation.setClickable(false);
        fullScreenAnimation.setFocusable(false);
        fullScreenAnimation.setId(R.id.fullScreenAnimationView);
        fullScreenAnimation.setX(fromPosition[0]);
        fullScreenAnimation.setY(fromPosition[1]);
        fullScreenAnimation.setAnimation(animationName);
        fullScreenAnimation.setRepeatMode(1);
        fullScreenAnimation.setRepeatCount(1);
        fullScreenAnimation.s();
        fullScreenAnimation.g(new EndGameAnimationListener(this, minDimension, animationDimension, fromPosition, toPosition, fullScreenAnimation));
    }
}
