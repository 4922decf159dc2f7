/*
 * Shows the shared overlay layout with a title built from the arguments that newInstance packs,
 * and a close control that sends a back press to the activity.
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
 * The list of courses of a language, shown over the screen; closing it goes back like the back key.
 */
public class CoursesListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overlay, container, false);
        TextView title = view.findViewById(R.id.overlayTitle_tv);
        View close = view.findViewById(R.id.overlayClose_tv);
        // Throws when the fragment was not created through newInstance or otherwise given
        // arguments.
        Bundle args = requireArguments();
        // Both the language name and the raw state number are passed as format arguments to the
        // title string.
        title.setText(getString(R.string.courses_list_title, AppUtils.getLanguageName(requireContext(), args.getInt("language")), args.getInt("state")));
        close.setVisibility(View.VISIBLE);
        // Going through the back dispatcher makes the close control take the same path as the back
        // key, including any registered callbacks.
        close.setOnClickListener(v -> requireActivity().getOnBackPressedDispatcher().onBackPressed());
        return view;
    }

    /**
     * The list for a language in a state (2 = courses to add, 3 = all courses), full screen or
     * not, with the names in the user's native language or not.
     */
    public static Fragment newInstance(Integer language, Integer state, boolean fullScreen, boolean nativeToUser) {
        Bundle args = new Bundle();
        // putInt unboxes the Integer, so a null language or state throws NullPointerException.
        args.putInt("language", language);
        args.putInt("state", state);
        args.putBoolean("fullScreen", fullScreen);
        args.putBoolean("nativeToUser", nativeToUser);
        CoursesListFragment fragment = new CoursesListFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
