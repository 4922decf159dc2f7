package store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvotix.japanese.R;

/**
 * The offer screen: names the product and plan; its button closes it and runs the close listener.
 */
public class OfferFragment extends Fragment {
    private Runnable onClosed;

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
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (onClosed != null) {
                onClosed.run();
            }
        });
        return view;
    }
}
