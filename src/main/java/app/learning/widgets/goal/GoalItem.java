/*
 * Immutable record of one day, which GoalAdapter reads through getValue and label.
 */
package app.learning.widgets.goal;

/**
 * One day of the goal strip: its goal value (0..1 of the day's goal) and its label.
 */
public class GoalItem {

    /**
     * Not clamped here; keeping the value within 0..1 is up to the caller.
     */
    final float value;
    final String label;
    final boolean marked, firstDay;

    public GoalItem(float value, String label, boolean marked, boolean firstDay) {
        this.value = value;
        this.label = label;
        this.marked = marked;
        this.firstDay = firstDay;
    }

    public float getValue() {
        return value;
    }
}
