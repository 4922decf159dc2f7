/*
 * Immutable store product with an optional discounted variant; the variant is itself a
 * ProductEntry, so it carries its own id and details.
 */
package billing;

import com.norvotix.utils.SubscriptionInfo;

/**
 * A store product as last stored: its id and its plan items.
 */
public class ProductEntry {
    private final String sku;
    private final SubscriptionInfo details;
    private final ProductEntry discounted;

    public ProductEntry(String sku, SubscriptionInfo details) {
        // Leaves the discounted variant null.
        this(sku, details, null);
    }

    /**
     * Stores all three values as given, with no checks.
     */
    public ProductEntry(String sku, SubscriptionInfo details, ProductEntry discounted) {
        this.sku = sku;
        this.details = details;
        this.discounted = discounted;
    }

    public String getSku() {
        return sku;
    }

    public SubscriptionInfo getDetails() {
        return details;
    }

    /**
     * The discounted version of this product, null when there is none.
     */
    public ProductEntry getDiscounted() {
        return discounted;
    }
}
