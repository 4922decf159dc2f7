/*
 * A plain holder with public, mutable fields; GraphAdapter draws its label under its column.
 */
package app.learning.data.stats.graph.model;

import java.util.Date;

/**
 * One time bucket of the performance graph: how many answers (count), their value, the bucket's
 * start date and its axis label.
 */
public class GraphPoint {

    public int count;
    public float value;
    public Date date;
    public String label;

    /**
     * Stores the arguments as given, with no range checks, keeping the same Date object rather
     * than a copy.
     */
    public GraphPoint(int count, float value, Date date, String label) {
        this.count = count;
        this.value = value;
        this.date = date;
        this.label = label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
