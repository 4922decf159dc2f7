/*
 * Holds the four values of a course's subscription as given, with no checks, and never changes
 * them.
 */
package expiry;

/**
 * A course's subscription state: status (-1 when never bought), end time in ms, the number of
 * renewals and the plan length in months.
 */
public class ExpiryState {
    private final int status;
    private final long endTime;
    private final int count;
    private final int plan;

    /**
     * Arguments are stored as passed; nothing checks that the status, count or plan are in range.
     */
    public ExpiryState(int status, long endTime, int count, int plan) {
        this.status = status;
        this.endTime = endTime;
        this.count = count;
        this.plan = plan;
    }

    public int getStatus() {
        return status;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getCount() {
        return count;
    }

    public int getPlan() {
        return plan;
    }
}
