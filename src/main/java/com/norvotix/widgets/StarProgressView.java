/*
 * A horizontal LinearLayout that creates its three star images in code and switches the whole row
 * between visible and invisible.
 */
package com.norvotix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvotix.japanese.R;

/**
 * Row of three result stars; they stay hidden until showStars(true) reveals them.
 */
public class StarProgressView extends LinearLayout {

    public StarProgressView(Context context) {
        this(context, null);
    }

    public StarProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 3; i++) {
            ImageView star = new ImageView(context);
            star.setImageResource(R.drawable.icon_flower);
            addView(star);
        }
        // INVISIBLE, unlike GONE, keeps the row's space, so the layout around it does not shift
        // when the stars appear.
        setVisibility(INVISIBLE);
    }

    /**
     * Shows (true) or hides the stars.
     */
    public void showStars(boolean show) {
        setVisibility(show ? VISIBLE : INVISIBLE);
    }
}
