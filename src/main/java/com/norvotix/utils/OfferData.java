/*
 * Groups the immutable value type for one store offer; the outer class holds nothing itself.
 */
package com.norvotix.utils;

/**
 * The data of the store's time-limited offers.
 */
public final class OfferData {

    /**
     * One offer: its type ("freetrial", "freetrial3", "discount", ...), label, store product id
     * and the free-trial days it gives.
     */
    public static class Offer {
        /**
         * All fields are final and set only by the constructor, so an Offer never changes after it
         * is built.
         */
        private final String type;
        private final String label;
        private final String productId;
        private final int trialDays;

        public Offer(String type, String label, String productId, int trialDays) {
            this.type = type;
            this.label = label;
            this.productId = productId;
            this.trialDays = trialDays;
        }

        public String getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }

        /**
         * BillingManager.purchaseOffer buys this id as a one-time product.
         */
        public String getProductId() {
            return productId;
        }

        public int getTrialDays() {
            // Passed through as given; the constructor does not check the range.
            return trialDays;
        }
    }
}
