/*
 * Shows the overlay layout titled with the current language's name and a close control tied to the
 * back dispatcher. refresh rewrites that title in place.
 */
package courses;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvotix.japanese.R;

import com.norvotix.utils.AppUtils;

/**
 * The user's courses, shown over the screen; closing it goes back like the back key.
 */
public class CoursesMainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overlay, container, false);
        TextView title = view.findViewById(R.id.overlayTitle_tv);
        View close = view.findViewById(R.id.overlayClose_tv);
        // The title comes from the stored language id on every call, not from arguments, so this
        // fragment needs no arguments.
        title.setText(AppUtils.getLanguageName(requireContext(), AppUtils.getLanguageId(requireContext())));
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(v -> requireActivity().getOnBackPressedDispatcher().onBackPressed());
        return view;
    }

    /**
     * Shows the current course again, after the course list may have changed it.
     */
    public void refresh() {
        // The view is null before onCreateView and after the view is destroyed, and then there is
        // nothing to update.
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.overlayTitle_tv)).setText(AppUtils.getLanguageName(requireContext(), AppUtils.getLanguageId(requireContext())));
        }
    }
}
