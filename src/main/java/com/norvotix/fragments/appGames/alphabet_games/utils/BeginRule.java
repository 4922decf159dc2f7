/*
 * Draws a light grey L-shaped guide: a vertical stroke near the left edge, a rounded bottom-left
 * corner and a horizontal stroke along the bottom. onMeasure stores the measured height and
 * rebuilds the paint and an empty path. onDraw then adds the three segments to that path, using
 * the height together with the offset and length set through updateLayout. updateLayout requires
 * the view to sit in a RelativeLayout, because it casts the layout params.
 */
package com.norvotix.fragments.appGames.alphabet_games.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvotix.japanese.R;

public class BeginRule extends View {
    private Paint paint;
    private Path path;
    /**
     * Field initializers run after the View super constructor, so resources can be read here; init
     * later derives cornerSize from this value.
     */
    private float strokeWidth = this.getResources().getInteger(R.integer.end_begin_rule_strokeWidth);
    private float cornerSize;
    private float height = 0;
    private float length = 100F;
    private float offset = 10F;

    public BeginRule(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#D8D8D8"));
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        path = new Path();

        // The corner radius is four strokes. With a stroke of 4 the radius is 16, so the bottom
        // stroke starts at x = 4 + 16 = 20, the bottom point of the arc.
        cornerSize = strokeWidth * 4;
    }

    public void updateLayout(float offset, float length, int verticalMargins)
    {
        this.offset = offset;
        this.length = length;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.setMargins((int) -(2 * strokeWidth), 0, 0, 0);
        // The height is the margins plus the gap above the vertical stroke plus one and a half
        // strokes, so the bottom stroke at height minus one stroke fits. For example, margins 20,
        // offset 30 and stroke 4 give 20 + 30 + 6 = 56.
        params.height = verticalMargins + (int) offset + (int) (1.5f * strokeWidth);
        setLayoutParams(params);

        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //START
        float start_x = strokeWidth;
        float start_y = offset;
        float end_x = start_x;
        float end_y = height - (cornerSize + strokeWidth);

        //END
        float l1_end_x = start_x + length;
        float l1_start_y = height - strokeWidth;

        this.path.moveTo(start_x, start_y);
        this.path.lineTo(end_x, end_y);

        //CORNER
        RectF oval = new RectF();
        oval.set(strokeWidth, height - (cornerSize * 2), (strokeWidth + (cornerSize * 2)), height - strokeWidth);
        // Arc angles run clockwise from the right, so start 90 with sweep 90 goes from the bottom
        // of the oval to its left side, joining the two straight strokes.
        path.addArc(oval, 90, 90);

        this.path.moveTo(start_x + cornerSize, l1_start_y);
        this.path.lineTo(l1_end_x, l1_start_y);

        canvas.drawPath(this.path, this.paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());

        height = getMeasuredHeight();

        // Recreating the path here means each new measure drops the segments that earlier draws
        // added.
        init();
    }
}
