/*
 * Builds the overlay page for the More menu: it inflates the shared overlay layout and sets the
 * More tab title. Its close control is always shown, and the page hands that control to Overlays
 * both for taps and through closeOnBack.
 */
package screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvotix.japanese.R;

import helpers.Overlays;

/**
 * The More menu shown over the screen.
 */
public class MenuScreenFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overlay, container, false);
        TextView title = view.findViewById(R.id.overlayTitle_tv);
        View close = view.findViewById(R.id.overlayClose_tv);
        title.setText(R.string.tab_more);
        // Unlike ToolsFragment, the close control is made visible unconditionally, whatever
        // arguments the fragment has.
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(v -> Overlays.close(this));
        Overlays.closeOnBack(this, close);
        return view;
    }
}
