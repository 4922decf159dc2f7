/*
 * Plain holder of one boolean switch per notification type and a codes array. Callers fill and
 * read it; the fields start false and null.
 */
package flags;

/**
 * The user's switches per notification type, and the discount offer codes the DISCOUNT
 * notification rotates through.
 */
public class NotificationFlags {
    public boolean subscription;
    public boolean discount;
    public boolean daily;
    public boolean completeDaily;
    public boolean streak;
    public boolean review;
    public boolean course;
    public boolean share;
    public String[] discountCodes;

    /**
     * Builds a new four-entry array on every call and never reads or sets the discountCodes field.
     */
    public String[] getDiscountCodes() {
        return new String[]{"m12d50", "m12d30", "com.fel.one.premium.lifetime.50off", "com.fel.one.premium.lifetime.30off"};
    }
}
