package com.norvotix.utils;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Play Billing wrapper. With no store on the device the client never connects, so no product
 * details and no purchases arrive.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static BillingManager instance;
    private final BillingClient client;
    private List<String> productIds = new ArrayList<>();
    private ProductDetailsListener productDetailsListener;
    private PurchaseListener purchaseListener;

    public interface ProductDetailsListener {
        void onError(String message);

        void onProductDetails(ArrayList productDetails);
    }

    public interface PurchaseListener {
        void onPurchased(Purchase purchase);

        void onPurchaseError(BillingResult result);
    }

    private BillingManager(Context context) {
        client = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }

    public static synchronized BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setProductIds(List<String> ids) {
        productIds = ids;
    }

    /**
     * Queries the in-app products set by setProductIds; the answer goes to this listener.
     */
    public void setProductDetailsListener(ProductDetailsListener listener) {
        productDetailsListener = listener;
        if (client.isReady()) {
            queryProducts();
        } else {
            client.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        queryProducts();
                    } else if (productDetailsListener != null) {
                        productDetailsListener.onError(result.getDebugMessage());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    private void queryProducts() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(productIds).setType(BillingClient.SkuType.INAPP).build();
        client.querySkuDetailsAsync(params, (result, list) -> {
            if (productDetailsListener == null) {
                return;
            }
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                productDetailsListener.onError(result.getDebugMessage());
                return;
            }
            ArrayList<ProductInfo> products = new ArrayList<>();
            if (list != null) {
                for (SkuDetails details : list) {
                    products.add(new ProductInfo(details));
                }
            }
            productDetailsListener.onProductDetails(products);
        });
    }

    public void setPurchaseListener(PurchaseListener listener) {
        purchaseListener = listener;
    }

    public void launchPurchase(Activity activity, ProductInfo product) {
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(product.getDetails()).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (purchaseListener == null) {
            return;
        }
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                purchaseListener.onPurchased(purchase);
            }
        } else {
            purchaseListener.onPurchaseError(result);
        }
    }
}
