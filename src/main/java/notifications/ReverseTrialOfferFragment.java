/*
 * Builds the offer overlay with a buy action and a close control. Buying goes through the shared
 * BillingManager. Both a completed purchase and a close end in close(), which removes the overlay
 * and then tells the listener.
 */
package notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvotix.japanese.R;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norvotix.utils.BillingManager;

import billing.ProductEntry;
import data.ProgressRepository;
import helpers.Overlays;

/**
 * The offer shown when the reverse trial ends: buy the lifetime premium or close. The listener hears whether it was bought.
 */
public class ReverseTrialOfferFragment extends Fragment {
    private OnCloseListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overlay, container, false);
        TextView title = view.findViewById(R.id.overlayTitle_tv);
        View close = view.findViewById(R.id.overlayClose_tv);
        title.setText(R.string.reverse_trial_title);
        TextView buy = view.findViewById(R.id.overlayAction_tv);
        buy.setVisibility(View.VISIBLE);
        buy.setText(R.string.reverse_trial_buy);
        buy.setOnClickListener(v -> {
            BillingManager billing = BillingManager.getInstance(requireContext());
            // Set on every tap, replacing any earlier purchase listener on the shared
            // BillingManager. Only a completed purchase closes the offer; an error leaves it open.
            billing.setPurchaseListener(new BillingManager.PurchaseListener() {
                @Override
                public void onPurchased(Purchase purchase) {
                    close(true);
                }

                @Override
                public void onPurchaseError(BillingResult result) {
                }
            });
            ProductEntry lifetime = ProgressRepository.getInstance(requireContext()).getLifetimeProduct();
            // When ProgressRepository has no lifetime product, the tap does nothing.
            if (lifetime != null) {
                billing.purchaseProduct(requireActivity(), lifetime.getSku());
            }
        });
        close.setVisibility(View.VISIBLE);
        // Closing without buying reports false.
        close.setOnClickListener(v -> close(false));
        Overlays.closeOnBack(this, close);
        return view;
    }

    public void setListener(OnCloseListener listener) {
        this.listener = listener;
    }

    private void close(boolean purchased) {
        // The overlay is removed first, then the listener is told. The listener is a plain field,
        // so after recreation it is null and nothing is reported.
        Overlays.close(this);
        if (listener != null) {
            listener.onClose(purchased);
        }
    }

    public interface OnCloseListener {
        void onClose(boolean purchased);
    }
}
