/*
 * Builds the menu overlay from its arguments: MenuID picks the title, and openFrom decides whether
 * a close control is shown.
 */
package menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvotix.japanese.R;

import helpers.Overlays;

/**
 * The More menu: the More tab ("openFrom" 1) or, over the screen ("openFrom" 2), the page "MenuID" (0 = the menu itself).
 */
public class MenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overlay, container, false);
        TextView title = view.findViewById(R.id.overlayTitle_tv);
        View close = view.findViewById(R.id.overlayClose_tv);
        // Throws IllegalStateException when the fragment was created without arguments.
        Bundle args = requireArguments();
        int page = args.getInt("MenuID", 0);
        // Page 0 shows the More title; any other page number, such as 3, is passed as menu_page's
        // format argument.
        title.setText(page == 0 ? getString(R.string.tab_more) : getString(R.string.menu_page, page));
        // Without an openFrom entry the default 1 applies, so the close view is left as the layout
        // defines it.
        if (args.getInt("openFrom", 1) == 2) {
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(v -> Overlays.close(this));
            Overlays.closeOnBack(this, close);
        }
        return view;
    }
}
