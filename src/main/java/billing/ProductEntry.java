package billing;

import com.norvotix.utils.SubscriptionInfo;

/**
 * A store product as last stored: its id and its plan items.
 */
public class ProductEntry {
    private final String sku;
    private final SubscriptionInfo details;

    public ProductEntry(String sku, SubscriptionInfo details) {
        this.sku = sku;
        this.details = details;
    }

    public String getSku() {
        return sku;
    }

    public SubscriptionInfo getDetails() {
        return details;
    }
}
