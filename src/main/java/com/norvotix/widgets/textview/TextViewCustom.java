/*
 * An AppCompatTextView with one extra method that maps a step number to a size from a fixed table.
 */
package com.norvotix.widgets.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view. setNewTextSize picks one of the app's text sizes by step, like heading
 * levels: step 1 is the largest and step 7 the smallest.
 */
public class TextViewCustom extends AppCompatTextView {
    private static final int[] SIZES_SP = {40, 34, 28, 24, 20, 16, 14};

    public TextViewCustom(Context context) {
        super(context);
    }

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNewTextSize(int step) {
        // Step 3 reads SIZES_SP[2], which is 28 sp. A step outside 1 to 7 throws
        // ArrayIndexOutOfBoundsException.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZES_SP[step - 1]);
    }
}
