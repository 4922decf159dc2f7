package learn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvotix.japanese.R;

/**
 * The learn tab. openSection shows the current section.
 */
public class LearnFragment extends Fragment {
    private TextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        title = view.findViewById(R.id.tabTitle_tv);
        title.setText(R.string.tab_learn);
        return view;
    }

    /**
     * Shows the current section: its main page when openMain is true, else its list.
     */
    public void openSection(boolean openMain) {
        if (title != null) {
            title.setText(openMain ? R.string.learn_section_main : R.string.learn_section_list);
        }
    }
}
