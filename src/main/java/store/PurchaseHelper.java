/*
 * Opens an OfferFragment in a container. Beforehand it marks three known offers as opened in
 * SettingsStore. It also keeps the close listener in step with the current fragment. Its apply
 * methods store fixed or given values under offer keys.
 */
package store;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.norvotix.utils.SettingsStore;

/**
 * Shows an offer screen and records the offers that links grant.
 */
public class PurchaseHelper {
    private final Context context;
    /**
     * The last fragment shown, kept so setOnClosed can reach it after showOffer.
     */
    private OfferFragment fragment;
    private Runnable onClosed;

    public PurchaseHelper(Context context) {
        this.context = context;
    }

    /**
     * Shows the offer {product id, plan code} in the container; its close button removes it and
     * runs the listener set with {@link #setOnClosed}. The trial, 6-month and lifetime offers are
     * recorded as opened, so start-up shows each once.
     */
    public void showOffer(FragmentActivity activity, int containerId, String[] offer) {
        // The plan code is checked first, then the product suffix. So "m12t7" gives trial_opened,
        // "m6d50" gives offer6month_opened, and any other plan on a product ending
        // "premium.lifetime" gives life_time_opened. offer needs at least two entries, and
        // offer[0] must be non-null unless one of the two plan codes matches.
        String opened = "m12t7".equals(offer[1]) ? "trial_opened" : "m6d50".equals(offer[1]) ? "offer6month_opened"
                : offer[0].endsWith("premium.lifetime") ? "life_time_opened" : null;
        if (opened != null) {
            SettingsStore.setOfferValue(context, opened, 1);
        }
        fragment = OfferFragment.newInstance(offer[0], offer[1]);
        fragment.setOnClosed(onClosed);
        // replace removes whatever was in the container, and commitAllowingStateLoss commits even
        // after state is saved.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, "offer_fragment_tag").commitAllowingStateLoss();
    }

    public void setOnClosed(Runnable onClosed) {
        this.onClosed = onClosed;
        // Passes the listener on to the fragment already shown, so setOnClosed works before or
        // after showOffer.
        if (fragment != null) {
            fragment.setOnClosed(onClosed);
        }
    }

    public void applyFamilyOffer() {
        // Always stores 30; it takes no parameter, unlike the lifetime methods.
        SettingsStore.setOfferValue(context, "offer_family_one", 30);
    }

    public void applyLifetimeOneOffer(int percent) {
        SettingsStore.setOfferValue(context, "offer_lifetime_one", percent);
    }

    public void applyLifetimeOffer(int percent) {
        SettingsStore.setOfferValue(context, "offer_lifetime", percent);
    }
}
