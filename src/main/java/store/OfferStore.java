/*
 * Groups per-Context access to the offer plan, int values and event logging, so callers depend on
 * this contract rather than on storage.
 */
package store;

import android.content.Context;

/**
 * Offer and analytics key-value store plus the event log.
 */
public interface OfferStore {

    /**
     * The plan of a deep-discount offer the user was given, or null when there is none.
     */
    String getDeepDiscountPlan(Context context);

    int getInt(Context context, String key);

    void putInt(Context context, String key, int value);

    /**
     * Takes one parameter name and value per event.
     */
    void logEvent(Context context, String event, String param, String value);
}
