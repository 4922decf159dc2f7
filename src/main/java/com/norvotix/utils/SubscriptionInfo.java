/*
 * Holds a product's four plan items as immutable values, each a SubscriptionItem or null.
 * getMonths turns a period code into a month count.
 */
package com.norvotix.utils;

/**
 * A store product's plan items: primary (monthly), secondary (discounted), tertiary (yearly)
 * and trial. An item the product lacks is null.
 */
public class SubscriptionInfo {
    private final SubscriptionItem primaryItem;
    private final SubscriptionItem secondaryItem;
    private final SubscriptionItem tertiaryItem;
    private final SubscriptionItem trialItem;

    public SubscriptionInfo(SubscriptionItem primaryItem, SubscriptionItem secondaryItem, SubscriptionItem tertiaryItem, SubscriptionItem trialItem) {
        this.primaryItem = primaryItem;
        this.secondaryItem = secondaryItem;
        this.tertiaryItem = tertiaryItem;
        this.trialItem = trialItem;
    }

    public SubscriptionItem getPrimaryItem() {
        return primaryItem;
    }

    public SubscriptionItem getSecondaryItem() {
        return secondaryItem;
    }

    public SubscriptionItem getTertiaryItem() {
        return tertiaryItem;
    }

    public SubscriptionItem getTrialItem() {
        return trialItem;
    }

    /**
     * One plan item: its offer code, its billing period ("p1m", "p6m", "p1y") and its price in
     * micros.
     */
    public static class SubscriptionItem {
        private final String code;
        private final String period;
        private final long priceMicros;

        public SubscriptionItem(String code, String period, long priceMicros) {
            this.code = code;
            this.period = period;
            this.priceMicros = priceMicros;
        }

        public String getCode() {
            return code;
        }

        public String getPeriod() {
            return period;
        }

        public long getPriceMicros() {
            return priceMicros;
        }

        /**
         * Months the period covers: "p6m" is 6, "p1y" is 12.
         */
        public int getMonths() {
            // Drops the first and last characters and parses the rest, so "p6m" gives "6" and
            // "p1y" gives "1". A period of fewer than three characters, or one whose middle is not
            // a whole number, throws an exception, and so does a null period.
            int count = Integer.parseInt(period.substring(1, period.length() - 1));
            // Only the final letter is checked, ignoring case, so "P1Y" also gives 12. Any other
            // final letter returns the parsed number unchanged, so "p2w" would give 2.
            return period.toLowerCase().endsWith("y") ? count * 12 : count;
        }
    }
}
