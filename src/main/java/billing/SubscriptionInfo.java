/*
 * Immutable value holder read through getters; nothing is checked, so any status, type or month
 * count is stored as given.
 */
package billing;

/**
 * One subscription record: status (0 = none), product type (-1 when there is no record) and length
 * in months.
 */
public class SubscriptionInfo {
    private final int status;
    private final int type;
    private final int months;

    public SubscriptionInfo(int status, int type, int months) {
        this.status = status;
        this.type = type;
        this.months = months;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public int getMonths() {
        return months;
    }
}
