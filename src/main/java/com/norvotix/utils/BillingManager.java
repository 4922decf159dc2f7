/*
 * Wraps one shared Play billing client for purchases and product queries. Each purchase or query
 * is wrapped as a task and handed to connect. connect runs the task at once when the client is
 * ready, or after a successful setup, and otherwise sends the setup result to a failure callback.
 * Purchase results arrive in onPurchasesUpdated, which writes a purchased_ flag per bought product
 * id and then tells the PurchaseListener. The hint-pack path needs setProductIds before
 * setProductDetailsListener, because the query list is built when the listener is set. The
 * activity field is shared state that launch reads, so attach, purchaseProduct or launchPurchase
 * must set it first.
 */
package com.norvotix.utils;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import data.SubscriptionManager;

/**
 * Google Play purchases through the billing client. A bought product is recorded in SettingsStore
 * ("purchased_" + product id). Without a store on the device the client never connects, so
 * nothing is recorded and every purchase ends in onPurchaseError.
 */
public class BillingManager implements SkuDetailsResponseListener {
    /**
     * Created on the first getInstance call; the context passed to later calls is ignored.
     */
    private static BillingManager instance;
    private final Context context;
    private final BillingClient client;
    private PurchaseListener listener;
    private Activity activity;

    private BillingManager(Context context) {
        // The application context is kept so the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        // With pending purchases enabled, a purchase can arrive here before payment completes;
        // record writes no flag for it until its state is PURCHASED.
        client = BillingClient.newBuilder(this.context).enablePendingPurchases()
                .setListener((result, purchases) -> onPurchasesUpdated(result, purchases)).build();
    }

    /**
     * Synchronized so two threads cannot each build their own client.
     */
    public static synchronized BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context);
        }
        return instance;
    }

    public void setPurchaseListener(PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the activity that later purchase flows start from, and connects to the store.
     */
    public void attach(Activity activity) {
        this.activity = activity;
        // A null task only opens the connection. A setup error is then not reported, but an
        // exception thrown by startConnection still reaches fail.
        connect(null);
    }

    /**
     * Records the products the store reports as bought; type 1 asks for subscriptions, any other
     * for one-time products.
     */
    public void queryPurchases(int type) {
        // record only ever sets flags to true, so a product missing from this answer keeps any
        // flag stored earlier.
        connect(() -> client.queryPurchasesAsync(type == 1 ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP,
                (result, purchases) -> record(purchases)));
    }

    public void purchaseProduct(Activity activity, String sku) {
        this.activity = activity;
        // Every product bought through this method, offers included, is looked up as a one-time
        // product.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku))
                .setType(BillingClient.SkuType.INAPP).build();
        connect(() -> client.querySkuDetailsAsync(params, (result, details) -> {
            // The query result can be OK with an empty list, which still goes to fail with that OK
            // result.
            if (details == null || details.isEmpty()) {
                fail(result);
            } else {
                // Only the first returned detail is used; a single id was requested.
                launch(details.get(0));
            }
        }));
    }

    public void purchaseOffer(Activity activity, OfferData.Offer offer) {
        purchaseProduct(activity, offer.getProductId());
    }

    private void launch(SkuDetails details) {
        // The flow opens from the activity stored most recently. Its outcome arrives later in
        // onPurchasesUpdated, and a non-OK return here means the flow did not open.
        BillingResult result = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            fail(result);
        }
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // An OK result with a null list also goes to fail, as does a non-OK result such as a user
        // cancelling.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Flags are written before the listener runs, so onPurchased already sees the purchase
            // recorded.
            record(purchases);
            if (listener != null) {
                // onPurchased is called for every purchase in the list, including pending ones
                // that record skipped.
                for (Purchase purchase : purchases) {
                    listener.onPurchased(purchase);
                }
            }
        } else {
            fail(result);
        }
    }

    private void record(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // A purchase holding two products a and b sets both purchased_a and purchased_b.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                for (String sku : purchase.getSkus()) {
                    SettingsStore.prefs(context).edit().putBoolean("purchased_" + sku, true).apply();
                }
            }
        }
    }

    /**
     * Runs the task once the client is connected; a task that cannot connect goes to failure (by
     * default the purchase listener's onPurchaseError).
     */
    private void connect(Runnable task) {
        connect(task, this::fail);
    }

    /**
     * The two-argument form lets a caller send failures somewhere other than the purchase
     * listener, as the product query does.
     */
    private void connect(Runnable task, java.util.function.Consumer<BillingResult> failure) {
        // When ready, the task runs synchronously on the calling thread.
        if (client.isReady()) {
            if (task != null) {
                task.run();
            }
            return;
        }
        try {
            // Every call made while the client is not ready starts its own connection attempt, and
            // the task runs in the setup callback.
            client.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (task != null) {
                            task.run();
                        }
                    } else if (task != null) {
                        failure.accept(result);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        } catch (RuntimeException e) {
            // A throw from startConnection becomes a BILLING_UNAVAILABLE result, so callers handle
            // it like any other failure; a null message becomes the text "null".
            failure.accept(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                    .setDebugMessage(String.valueOf(e.getMessage())).build());
        }
    }

    private void fail(BillingResult result) {
        // Without a listener, errors are dropped.
        if (listener != null) {
            listener.onPurchaseError(result);
        }
    }

    /**
     * The result of a purchase started here.
     */
    public interface PurchaseListener {
        void onPurchased(Purchase purchase);

        void onPurchaseError(BillingResult result);
    }

    // Hint packs (game screens)

    private List<String> productIds = new ArrayList<>();
    private ProductDetailsListener productDetailsListener;

    public void setProductIds(List<String> ids) {
        // The list is only read by the next setProductDetailsListener call.
        productIds = ids;
    }

    /**
     * Queries the one-time products set by setProductIds; the answer goes to this listener.
     */
    public void setProductDetailsListener(ProductDetailsListener listener) {
        productDetailsListener = listener;
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(productIds).setType(BillingClient.SkuType.INAPP).build();
        // A setup failure is reported to the product listener as its debug message, not to the
        // purchase listener.
        connect(() -> client.querySkuDetailsAsync(params, this), result -> productDetailsListener.onError(result.getDebugMessage()));
    }

    /**
     * The store's product listing: each listed code is recorded as a plan the store offers
     * (SubscriptionManager.hasPlan), and the listing goes to the product details listener.
     */
    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
        // On a non-OK answer nothing is recorded and no plan is added.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            productDetailsListener.onError(result.getDebugMessage());
            return;
        }
        ArrayList<ProductInfo> products = new ArrayList<>();
        // A null list still reaches the listener, as an empty list.
        if (details != null) {
            for (SkuDetails item : details) {
                products.add(new ProductInfo(item));
                SubscriptionManager.getInstance(context).addPlan(item.getSku());
            }
        }
        productDetailsListener.onProductDetails(products);
    }

    public void launchPurchase(Activity activity, ProductInfo product) {
        this.activity = activity;
        // Uses details from an earlier query and goes straight to launch without calling connect.
        launch(product.getDetails());
    }

    /**
     * The answer to a product query.
     */
    public interface ProductDetailsListener {
        void onError(String message);

        /**
         * The raw list holds ProductInfo items built in onSkuDetailsResponse.
         */
        void onProductDetails(ArrayList productDetails);
    }
}
