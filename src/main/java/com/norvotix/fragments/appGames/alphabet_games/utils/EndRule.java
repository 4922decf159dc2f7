/*
 * Draws the mirror-image guide on the right: a vertical stroke from y = length down to a rounded
 * bottom-right corner, then a bottom stroke running left to lineEnd. onMeasure records the width
 * and height and rebuilds the paint and path. updateLayout sets length and lineEnd, resizes the
 * view inside its RelativeLayout and requests a redraw, and onDraw adds the segments to the path.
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

public class EndRule extends View {
    private Paint paint;
    private Path path;
    private float strokeWidth = this.getResources().getInteger(R.integer.end_begin_rule_strokeWidth);
    private float cornerSize;
    private float width = 0;
    private float height = 0;
    private float lineEnd = 0;
    private float length = 10F;

    public EndRule(Context context, AttributeSet attrs) {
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

        cornerSize = strokeWidth * 4;
    }

    /**
     * The arguments come in the order length then offset, the reverse of the left guide's method.
     * Here length is the top of the vertical stroke and sets the view height, while offset sets
     * how far from the right edge the bottom stroke ends.
     */
    public void updateLayout(float length, float offset, int verticalMargins)
    {
        this.length = length;

        // This uses the width from the latest measure, so before the first measure lineEnd comes
        // out negative. Example: width 300, offset 100 and stroke 4 give lineEnd 204, so the
        // bottom stroke runs from 284 (300 minus a 16 corner) to 204.
        this.lineEnd = width - offset + strokeWidth;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // A negative right margin of two strokes pushes the view that far past its anchored right
        // edge.
        params.setMargins(0, 0,(int) -(2 * strokeWidth), 0);
        params.height = verticalMargins + (int) length + (int) (1.5f * strokeWidth);
        setLayoutParams(params);

        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //START
        float start_x = width - strokeWidth;
        float start_y = length;
        float end_x = start_x;
        float end_y = height - cornerSize;

        //END
        float l1_start_x = width - cornerSize;
        float l1_start_y = height - strokeWidth;
        float l1_end_x = lineEnd;
        float l1_end_y = l1_start_y;

        this.path.moveTo(start_x, start_y);
        this.path.lineTo(end_x, end_y);

        //CORNER
        RectF oval = new RectF();
        oval.set(width - (cornerSize * 2), height - (cornerSize * 2), width - strokeWidth, height - strokeWidth);
        // Start 0 with sweep 90 runs clockwise from the right side of the oval to its bottom.
        path.addArc(oval, 0, 90);

        this.path.moveTo(l1_start_x, l1_start_y);
        this.path.lineTo(l1_end_x, l1_end_y);

        canvas.drawPath(this.path, this.paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        init();
    }
}
