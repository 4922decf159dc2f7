package app.core;

import com.norvotix.japanese.R;

/**
 * Attribute arrays of the app's custom views, read with obtainStyledAttributes.
 */
public final class StyleableAttrs {
    /** Index 0: mode (1 = number and title, 2 = percent). */
    public static final int[] CIRCLE_PROGRESS_VIEW = R.styleable.CircleProgressView;
}
