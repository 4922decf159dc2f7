/*
 * Builds the Tools overlay page from the shared overlay layout with the Tools title. The close
 * control and the calls to Overlays are added only when the "openFrom" argument is 2.
 */
package toolstab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvotix.japanese.R;

import helpers.Overlays;

/**
 * The tools tab or, over the screen ("openFrom" 2), a tools page.
 */
public class ToolsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overlay, container, false);
        TextView title = view.findViewById(R.id.overlayTitle_tv);
        View close = view.findViewById(R.id.overlayClose_tv);
        title.setText(R.string.tab_tools);
        // requireArguments throws if the fragment was made without arguments. A missing "openFrom"
        // counts as 1, so the close control stays hidden.
        if (requireArguments().getInt("openFrom", 1) == 2) {
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(v -> Overlays.close(this));
            Overlays.closeOnBack(this, close);
        }
        return view;
    }
}
