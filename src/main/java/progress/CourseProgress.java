/*
 * Immutable value set once through the constructor and read through getters. The class neither
 * checks nor interprets the warning days, warning date or review status and leaves that to its
 * callers.
 */
package progress;

/**
 * A course's stored progress state: the payment warning (days left, or 0 for none, and its date)
 * and the review status (0 and 1 mean a review was already asked for).
 */
public class CourseProgress {
    private final int warningDays;
    private final long warningDate;
    private final int reviewStatus;

    public CourseProgress(int warningDays, long warningDate, int reviewStatus) {
        this.warningDays = warningDays;
        this.warningDate = warningDate;
        this.reviewStatus = reviewStatus;
    }

    public int getWarningDays() {
        return warningDays;
    }

    public long getWarningDate() {
        return warningDate;
    }

    public int getReviewStatus() {
        return reviewStatus;
    }
}
