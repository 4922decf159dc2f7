/*
 * Wraps one SkuDetails from a product query. The title and price come straight from it, and
 * getDetails hands it back so BillingManager.launchPurchase can start a flow without a new query.
 */
package com.norvotix.utils;

import com.android.billingclient.api.SkuDetails;

/**
 * One store product as the game dialogs show it.
 */
public class ProductInfo {
    private final SkuDetails details;

    public ProductInfo(SkuDetails details) {
        this.details = details;
    }

    public SkuDetails getDetails() {
        return details;
    }

    public String getTitle() {
        return details.getTitle();
    }

    public String getPrice() {
        return details.getPrice();
    }
}
