/*
 * Draws a square stack of concentric progress rings, one per ProgressSegment, with a centred block
 * of text and two icons that describe the selected segment. setItems reverses the list, clears the
 * children and calls relayout, which sets stroke and shadow sizes from dp values and creates the
 * inner CircleView and, once, an info layout whose text views depend on mode. CircleView measures
 * itself square, calls relayout again once it has a size, and in onDraw paints every unselected
 * ring first and then the selected one, copying its label, value, percent and icons into the info
 * views. The outer and inner classes share paint, arcBounds, viewSize, strokeWidth, selectedIndex
 * and the item list. setCurentSelected works only after relayout has created circleView.
 */
package com.norvotix.widgets.circleProgress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.norvotix.japanese.R;
import com.norvotix.widgets.textview.TextViewCustom;

import app.core.StyleableAttrs;
import app.core.helpers.SpringBounceInterpolator;
import com.norvotix.utils.AppUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;

public class CircleProgressView extends RelativeLayout {


    /**
     * Non-static, so it reads and writes the outer view's paint, arcBounds, viewSize, texts and
     * icons; it keeps no state of its own.
     */
    public class CircleView extends View {

        public CircleView(Context context) {
            this(context, null);
        }

        public CircleView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CircleView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

        }

        /**
         * Forces a square of the smaller side, e.g. 300x500 gives 300x300 and 500x300 gives
         * 300x300; a zero width falls back to the height.
         */
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            if (height > width) {
                if (getMeasuredWidth() > 0)
                    setMeasuredDimension(width, width);
                else
                    setMeasuredDimension(height, height);

            } else {
                setMeasuredDimension(height, height);
            }
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Width equals height after onMeasure, so one number describes the square; the outer
            // relayout then only invalidates views that already exist.
            viewSize = getMeasuredWidth();
            if (viewSize > 0f)
                relayout();
        }

        /**
         * FUNCTION TO DRAW ONE ARC
         */
        public final void drawSegment(Canvas canvas, ProgressSegment item, int k) {
            // Ring k is centred s*(k+1) in from each edge, where s is strokeWidth. With s = 28 and
            // k = 1: ringInset = 14 + 28 = 42 and innerleft = 14, so the left bound is 56 and the
            // right bound is viewSize - 56. List position 0 is the outermost ring.
            final float ringInset = strokeWidth / 2 + strokeWidth * k;

            int segmentSelectedColor = item.getSelectedColor();
            int segmentUnselectedColor = item.getUnselectedColor();
            float sweep = item.getAngle();

            float radius = viewSize / 2 - strokeWidth / 2;
            float innerleft = (viewSize - radius * 2) / 2;
            float innertop = (viewSize - radius * 2) / 2;

            float arcSize = radius * 2;

            arcBounds.set(innerleft + ringInset, innertop + ringInset, innerleft + arcSize - ringInset, innertop + arcSize - ringInset);

            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);

            // The full-circle track uses the view-wide colours and gets a shadow only when this
            // segment is the selected one. The segment's own colours are used for the progress arc
            // below.
            if (item.getIndex() == selectedIndex) {
                paint.setColor(selectedColor);
                paint.setShadowLayer(shadowRadius, 0, shadowRadius / 4, shadowColor);
            } else {
                paint.setColor(unselectedColor);
                paint.clearShadowLayer();
            }

            // Starts at 12 o'clock. For progress 0.75 the angle is -90, so the sweep is (1 + 90) +
            // 360 = 451. Any sweep of 360 or more draws the whole oval, so the track is a full
            // ring.
            canvas.drawArc(arcBounds, -90, sweepScale * ((1f - sweep) + 360f), false, paint);

            if (item.getIndex() == selectedIndex) {
                paint.setColor(segmentSelectedColor);
            } else {
                paint.setColor(segmentUnselectedColor);
            }
            paint.clearShadowLayer();
            // Same example: -90 + 360 = 270 degrees clockwise, which is 75 percent of the ring.
            // Progress 0 gives a sweep of 0 and progress 1 gives 360.
            canvas.drawArc(arcBounds, -90, sweepScale * (sweep + 360f), false, paint);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Nothing is drawn, and no text is updated, until onSizeChanged has set a positive
            // size.
            if (viewSize > 0f) {
                // drawSegment leaves the shared paint in stroke style; the discs are filled.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(getResources().getColor(R.color.app_background));
                canvas.drawCircle(viewSize / 2, viewSize / 2, viewSize / 2, paint);

                ProgressSegment selectedItem = null;
                // This local shadows the field. It holds the list position k of the selected
                // segment, which fixes that segment's ring radius.
                int selectedIndex = 0;

                int size = items.size();
                for (int k = 0; k < size; k++) {
                    ProgressSegment item = items.get(k);
                    // Matches the segment's index field, not its list position. The selected ring
                    // is drawn after the loop, so its shadow is painted over the rings around it.
                    if (item.getIndex() != CircleProgressView.this.selectedIndex) {
                        drawSegment(canvas, item, k);
                    } else {
                        selectedIndex = k;
                        selectedItem = item;
                    }
                }

                //Draw selected arc
                if (selectedItem != null) {

                    // When the selection is the last item in the list, a background disc is filled
                    // out to the outer edge of ring position 3 (stroke/2 + 3*stroke in from the
                    // edge) before that ring is drawn.
                    if (CircleProgressView.this.selectedIndex == items.get(items.size() - 1).getIndex()) {
                        final float ringInset = strokeWidth / 2 + strokeWidth * 3;
                        float radius = viewSize / 2 - ringInset;

                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(getResources().getColor(R.color.app_background));
                        canvas.drawCircle(viewSize / 2, viewSize / 2, radius, paint);
                    }

                    drawSegment(canvas, selectedItem, selectedIndex);
                    //---- Setting TEXT ---
                    if (valueText != null) {
                        valueText.setTextColor(selectedItem.getSelectedColor());
                        // Counts up or down from the number shown after the previous draw. It is
                        // then stored so that the next draw starts from the new value.
                        animateValue(valueText, lastValue, selectedItem.getValue(), 400);
                        lastValue = selectedItem.getValue();
                    }
                    if (titleText != null) {
                        titleText.setTextColor(selectedItem.getSelectedColor());
                        titleText.setText(selectedItem.getLabel());
                    }

                    if (percentText != null) {
                        percentText.setTextColor(selectedItem.getSelectedColor());
                        // Truncates the progress, e.g. 0.756 becomes 75.
                        animateValue(percentText, lastPercent, (int) (selectedItem.getProgress() * 100), 400);
                        lastPercent = (int) (selectedItem.getProgress() * 100);
                    }

                    //ICONS
                    if (leftIcon != null) {
                        // A resource id of -1 means no icon. INVISIBLE keeps the icon's space in
                        // the layout, so the text does not shift.
                        if (selectedItem.getLeftIconRes() != -1) {
                            leftIcon.setVisibility(VISIBLE);
                            leftIcon.setBackground(ContextCompat.getDrawable(context, selectedItem.getLeftIconRes()));
                        } else {
                            leftIcon.setVisibility(INVISIBLE);
                        }
                    }

                    if (rightIcon != null) {
                        if (selectedItem.getRightIconRes() != -1) {
                            rightIcon.setVisibility(VISIBLE);
                            rightIcon.setBackground(ContextCompat.getDrawable(context, selectedItem.getRightIconRes()));
                        } else {
                            rightIcon.setVisibility(INVISIBLE);
                        }
                    }
                }
            }
        }

    }

    /**
     * Keeps progress as a negative angle in degrees for the part that is not filled. Serializable,
     * so a list of segments can be passed whole.
     */
    public static class ProgressSegment implements Serializable {

        public int index;
        public int selectedColor;
        public int unselectedColor;
        public int fullSweep = -360;
        public float angle;
        public int value;
        public String label;
        public int leftIconRes;
        public int rightIconRes;

        public ProgressSegment(int index, int selectedColor, int unselectedColor, float progress, int fullSweep, int value, String label, int leftIcon, int rightIcon) {
            this.index = index;
            this.selectedColor = selectedColor;
            this.unselectedColor = unselectedColor;
            // progress 0.75 gives -90, 1 gives 0 (fully filled) and 0 gives -360 (empty).
            this.angle = (1 - progress) * -360;
            this.value = value;
            this.label = label;
            this.leftIconRes = leftIcon;
            this.rightIconRes = rightIcon;
        }

        public int getIndex() {
            return index;
        }

        public int getValue() {
            return value;
        }

        public int getRightIconRes() {
            return rightIconRes;
        }

        public float getProgress() {
            // Inverse of the stored angle: -90 / -360 = 0.25, so 1 - 0.25 = 0.75.
            return 1 - (angle / fullSweep);
        }

        public int getLeftIconRes() {
            return leftIconRes;
        }

        // Does nothing; the left icon is fixed at construction.
        public void setLeftIconRes(int leftIconRes) {
        }

        public float getAngle() {
            return angle;
        }

        public int getSelectedColor() {
            return selectedColor;
        }

        public String getLabel() {
            return label;
        }

        public int getUnselectedColor() {
            return unselectedColor;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public void setProgress(float progress) {
            // Uses fullSweep, which starts at -360, so with the default this matches the
            // constructor's formula.
            this.angle = (1 - progress) * fullSweep;
        }
    }

    private static final int MODE_NUMBER = 1;
    private static final int MODE_PERCENT = 2;

    public Context context;
    public RectF arcBounds = new RectF();
    public Paint paint = new Paint();
    public float viewSize = 0;
    public float shadowRadius = 10f;
    public int mode = MODE_NUMBER;
    /**
     * This starting value is replaced by 14 dp in relayout.
     */
    public float strokeWidth = getResources().getInteger(R.integer.tablete) == 1 ? 38f : 28f;
    /**
     * Multiplies both arc sweeps in drawSegment.
     */
    public int sweepScale = 1;
    /**
     * Compared with each segment's index field, so it picks a segment by that field and not by its
     * position in the list.
     */
    public int selectedIndex = 2;

    /**
     * Last numbers shown, used as the start of the next count animation.
     */
    public int lastValue = 0;
    public int lastPercent = 0;

    public int shadowColor = getResources().getColor(R.color.progress_shadow);
    public int selectedColor = getResources().getColor(R.color.progress_selected);
    public int unselectedColor = getResources().getColor(R.color.progress_unselected);

    public TextViewCustom valueText;
    public TextViewCustom titleText;
    public TextViewCustom percentText;
    public CircleView circleView;
    public ArrayList<ProgressSegment> items = new ArrayList<ProgressSegment>();

    public ImageView leftIcon;
    public ImageView rightIcon;

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // All attributes are read before recycle; the TypedArray must not be used after it.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.CIRCLE_PROGRESS_VIEW, defStyleAttr, 0);
        readAttributes(a);
        a.recycle();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The superclass state was wrapped under this key by onSaveInstanceState. Items and
            // the selection are not saved, so the caller has to set them again.
            Parcelable superState = bundle.getParcelable("saved_instance");
            super.onRestoreInstanceState(superState);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        return bundle;
    }

    public final void relayout() {
        // Converts dp to pixels so rings and shadow scale with screen density; relayout runs again
        // on every size change and every setItems.
        strokeWidth = AppUtils.dpToPx(14.0F);
        shadowRadius = AppUtils.dpToPx(4.0F);
        final float newStroke = strokeWidth * 3;

        // Looked up by tag so that repeated relayout calls reuse the ring view instead of adding
        // another.
        circleView = findViewWithTag("progressView");
        if (circleView == null) {
            circleView = new CircleView(context);
            circleView.setTag("progressView");
            // The info layout's alignment rules refer to this id, so the id must be set before
            // that layout is added.
            circleView.setId(R.id.circleView);
            addView(circleView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            circleView.invalidate();
        }

        LinearLayout existingInfoView = findViewWithTag("infoLayout");
        if (existingInfoView == null) {

            //Info layout
            LinearLayout infoView = new LinearLayout(context);
            infoView.setTag("infoLayout");
            LayoutParams infoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            infoParams.addRule(ALIGN_START, R.id.circleView);
            infoParams.addRule(ALIGN_TOP, R.id.circleView);
            infoParams.addRule(ALIGN_END, R.id.circleView);
            infoParams.addRule(ALIGN_BOTTOM, R.id.circleView);
            // The margins equal six strokes on each side (84 dp at a 14 dp stroke), keeping the
            // text inside the rings.
            infoParams.setMargins((int) (newStroke * 2), (int) (newStroke * 2), (int) (newStroke * 2), (int) (newStroke * 2));
            infoView.setGravity(Gravity.CENTER);
            infoView.setWeightSum(3);
            infoView.setOrientation(LinearLayout.VERTICAL);

            addView(infoView, infoParams);

            // Mode 1 shows a value and a title, mode 2 a percent; any other mode leaves the info
            // layout empty and every text field null.
            switch (mode) {
                case MODE_NUMBER:
                    valueText = new TextViewCustom(context);
                    valueText.setNewTextSize(3);
                    valueText.setLines(1);
                    valueText.setTextColor(getResources().getColor(R.color.progress_words_sel));
                    valueText.setTypeface(Typeface.DEFAULT_BOLD);
                    valueText.setGravity(Gravity.CENTER);
                    valueText.setText("0");

                    infoView.addView(valueText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    titleText = new TextViewCustom(context);
                    titleText.setNewTextSize(7);
                    titleText.setLines(1);
                    titleText.setTextColor(getResources().getColor(R.color.progress_words_sel));
                    titleText.setGravity(Gravity.CENTER);
                    titleText.setText("0");

                    infoView.addView(titleText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    break;
                case MODE_PERCENT:
                    percentText = new TextViewCustom(context);
                    percentText.setNewTextSize(2);
                    percentText.setTextColor(getResources().getColor(R.color.progress_words_sel));
                    percentText.setTypeface(Typeface.DEFAULT_BOLD);
                    percentText.setGravity(Gravity.CENTER);

                    infoView.addView(percentText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    break;
            }
        }
    }

    /**
     * circleView is created in relayout, so calling this before setItems or the first layout
     * throws a NullPointerException. The redraw waits 250 ms.
     */
    public void setCurentSelected(int index) {
        selectedIndex = index;
        circleView.clearAnimation();
        circleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                circleView.invalidate();
            }
        }, 250);
    }

    public final void readAttributes(TypedArray attrs) {
        // Reads the mode attribute as an int, defaulting to the number mode.
        mode = attrs.getColor(R.styleable.CircleProgressView_mode, MODE_NUMBER);
    }

    // Animates the number shown in the given text view from one value to another.
    public final void animateValue(final TextViewCustom valueView, int from, int to, long animationDuration) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.bounce);
        anim.setInterpolator(new SpringBounceInterpolator(0.1, 15.0));

        // Integer object values make the animator step through whole numbers, so the update
        // listener can cast each value to int.
        ValueAnimator animator = new ValueAnimator();
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.setObjectValues(from, to);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Groups digits in threes with a space, e.g. 1234567 is shown as "1 234 567";
                // percent mode adds "%".
                DecimalFormat df = new DecimalFormat("#,###,###");
                DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
                symbols.setGroupingSeparator(' ');
                df.setDecimalFormatSymbols(symbols);
                String formattedValue = df.format(value);
                switch (mode) {
                    case MODE_NUMBER:
                        valueView.setText(formattedValue);
                        break;
                    case MODE_PERCENT:
                        valueView.setText(formattedValue + "%");
                        break;
                }
            }
        });
        animator.start();
    }

    public void setItems(ArrayList<ProgressSegment> list) {


        // Removes the ring and the info views and rebuilds them for the new items.
        removeAllViewsInLayout();
        // A null list still leaves the view empty, because the children were already removed
        // above.
        if (list != null) {
            items = list;
            // Reverses the caller's list in place and keeps a reference to it. Given [A, B, C], C
            // becomes the outermost ring and A the innermost, and passing the same list again
            // flips it back.
            Collections.reverse(items);
            relayout();
        }
    }

}
