/*
 * Lays out a RecyclerView in a line and, for a smooth scroll to a position, runs a
 * LinearSmoothScroller that spends a quarter of the default time per pixel.
 */
package com.norvotix.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose smooth scroll runs four times faster than the default.
 */
public class SpeedyLinearLayoutManager extends LinearLayoutManager {

    public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The base value is milliseconds per pixel, taken from the screen density.
                // Dividing it by 4 makes each pixel take a quarter of the time, so a 400 ms scroll
                // takes about 100 ms.
                return super.calculateSpeedPerPixel(displayMetrics) / 4f;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
