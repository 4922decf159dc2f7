/*
 * GraphAdapter reads these fields directly: it draws height upward from the baseline and uses
 * ys[0..2] as pixel y values, so both are in view pixels.
 */
package app.learning.widgets.performance;

import app.learning.data.stats.graph.model.GraphPoint;

/**
 * One column of the performance graph: the bar height and the line's y at the previous, this and
 * the next point (-1 = none), with the values it replaces.
 */
public class GraphBar {

    final int index, height, oldHeight;
    /**
     * The arrays are stored as given, not copied, so changing one later changes what the column
     * draws.
     */
    final int[] ys, oldYs;
    final GraphPoint point;

    public GraphBar(int index, int height, int[] ys, GraphPoint point, int oldHeight, int[] oldYs) {
        this.index = index;
        this.height = height;
        this.ys = ys;
        this.point = point;
        this.oldHeight = oldHeight;
        this.oldYs = oldYs;
    }

    public int getHeight() {
        return height;
    }

    public int[] getYs() {
        return ys;
    }
}
