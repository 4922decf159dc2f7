/*
 * Mutable paint settings plus path data. Left untouched, a style is a stroke of width 0 in colour
 * 0, which is transparent.
 */
package app.svg.path.model;

import android.graphics.Paint;

/**
 * One stroke: its SVG path data and how it is painted. The path data starts empty so strokes can
 * be joined by appending their data.
 */
public class PathStyle {
    public Paint.Style style = Paint.Style.STROKE;
    public int strokeWidth;
    public int color;
    public String pathData = "";

    /**
     * The setters only assign, so the public fields can equally be written directly.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStyle(Paint.Style style) {
        this.style = style;
    }
}
