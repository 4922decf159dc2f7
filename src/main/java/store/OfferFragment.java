/*
 * Displays one product and plan from its arguments. Close removes the fragment and then runs
 * onClosed. Buy registers a purchase listener on BillingManager and starts that product's
 * purchase. A successful purchase clicks Close, so both paths end the same way.
 */
package store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norvotix.japanese.R;
import com.norvotix.utils.BillingManager;

/**
 * The offer screen: names the product and plan; Buy starts the purchase of the product, Close
 * closes it and runs the close listener.
 */
public class OfferFragment extends Fragment {
    /**
     * May be null; the close click checks it before running.
     */
    private Runnable onClosed;

    /**
     * Stores both values in the fragment's arguments, where onCreateView reads them with
     * requireArguments. They survive the framework re-creating the fragment, but onClosed does
     * not.
     */
    public static OfferFragment newInstance(String productId, String plan) {
        OfferFragment fragment = new OfferFragment();
        Bundle args = new Bundle();
        args.putString("product", productId);
        args.putString("plan", plan);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnClosed(Runnable onClosed) {
        this.onClosed = onClosed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        ((TextView) view.findViewById(R.id.screen_text)).setText(getString(R.string.offer_title,
                requireArguments().getString("product"), requireArguments().getString("plan")));
        Button close = view.findViewById(R.id.screen_button);
        close.setText(R.string.unsupported_close);
        close.setOnClickListener(v -> {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state. The removal is committed before the listener runs.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (onClosed != null) {
                onClosed.run();
            }
        });
        // Buy starts the billing flow for the product, as the trial banner's buy does; a purchase
        // closes the screen, a failure leaves it.
        Button buy = view.findViewById(R.id.offer_buy);
        buy.setVisibility(View.VISIBLE);
        buy.setOnClickListener(v -> {
            // A new purchase listener is set on every tap, replacing whatever listener
            // BillingManager held.
            BillingManager billing = BillingManager.getInstance(requireContext());
            billing.setPurchaseListener(new BillingManager.PurchaseListener() {
                @Override
                public void onPurchased(Purchase purchase) {
                    // Reuses the Close handler so a purchase removes the screen and runs onClosed
                    // exactly as a manual close does.
                    close.performClick();
                }

                @Override
                public void onPurchaseError(BillingResult result) {
                }
            });
            billing.purchaseProduct(requireActivity(), requireArguments().getString("product"));
        });
        return view;
    }
}
