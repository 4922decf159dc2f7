/*
 * Handles the hints purchase dialog built by PurchaseQueryCallback. Both dismissing and buying
 * reset hintsByDialogState to 1 and clear hintsByDialog. Buying then starts the purchase flow with
 * the query's BillingManager and the chosen product.
 */
package com.norvotix.activities.baseGames;

import com.android.billingclient.api.SkuDetails;

import app.core.utils.dialogs.HintsPurchaseDialog;

public class SkuDetailsCallback implements HintsPurchaseDialog.Listener {

    public final PurchaseQueryCallback queryCallback;

    public SkuDetailsCallback(PurchaseQueryCallback queryCallback) {
        this.queryCallback = queryCallback;
    }

    @Override
    public boolean onDismiss() {
        queryCallback.activity.hintsByDialogState = 1;
        queryCallback.activity.hintsByDialog = false;
        return false;
    }

    @Override
    public boolean onBuy(SkuDetails sku) {
        queryCallback.activity.hintsByDialogState = 1;
        queryCallback.activity.hintsByDialog = false;
        queryCallback.activity.launchPurchaseFlow(queryCallback.billing, sku);
        return false;
    }
}
