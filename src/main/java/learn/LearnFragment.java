/*
 * Builds the learn tab from one database query when the view is created. Each result row adds up
 * to two buttons, each carrying an Intent filled from the cursor, and a tap starts that Intent.
 */
package learn;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvotix.activities.baseGames.AbcActivity;
import com.norvotix.activities.baseGames.RulesActivity;
import com.norvotix.japanese.R;

import db.DatabaseHelper;

/**
 * The learn tab: the course's lessons, per subtopic an alphabet lesson (AbcActivity) when the
 * alphabet lists have screens for it and a rules lesson (RulesActivity) when its topic has rule
 * levels. openSection shows the current section.
 */
public class LearnFragment extends Fragment {
    private TextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        title = view.findViewById(R.id.tabTitle_tv);
        title.setText(R.string.tab_learn);
        // Pairs each TypeID 8 media row (s) with its parent (t). Columns 0-1 are the subtopic id
        // and title, 2-3 the topic id and title, and 4 and 5 the two exists flags, read as 1 or 0.
        // Ordering by topic and then subtopic keeps each topic's rows together.
        String sql = "select s.MediaID, s.InfoS1, t.MediaID, t.InfoS1,"
                + " exists (select 1 from Levels where ListID in (1, 2) and TopicID = s.MediaID),"
                + " exists (select 1 from Levels where ListID = 4 and TopicID = t.MediaID)"
                + " from Media s join Media t on t.MediaID = s.ParentMediaID where s.TypeID = ? order by t.OrderID, s.OrderID";
        // try-with-resources closes the cursor when the loop ends. The query runs on the main
        // thread each time the view is created.
        try (Cursor c = DatabaseHelper.getInstance(requireContext()).rawQuery(sql, new String[]{"8"})) {
            while (c.moveToNext()) {
                if (c.getInt(4) == 1) {
                    // Rows are added straight to the inflated root, which must be a ViewGroup, in
                    // query order.
                    addLesson((ViewGroup) view, c, R.string.learn_lesson_alphabet, new Intent(requireContext(), AbcActivity.class)
                            .putExtra("SubtopicsID", new String[]{c.getString(0)}));
                }
                if (c.getInt(5) == 1) {
                    // Checked once per subtopic row, so each subtopic of a topic that has rule
                    // levels gets its own rules row.
                    addLesson((ViewGroup) view, c, R.string.learn_lesson_rules, new Intent(requireContext(), RulesActivity.class)
                            .putExtra("TopicsID", new String[]{c.getString(2)}));
                }
            }
        }
        return view;
    }

    /**
     * A lesson row; a tap starts its game screen with the topic and subtopic ids and titles.
     */
    private void addLesson(ViewGroup list, Cursor c, int label, Intent intent) {
        // All cursor values are copied into the Intent now, because the cursor is closed before
        // any tap; the click lambda keeps only the Intent.
        intent.putExtra("SubtopicID", c.getInt(0)).putExtra("SubtopicTitleGame", c.getString(1))
                .putExtra("TopicID", c.getInt(2)).putExtra("TopicTitleGame", c.getString(3));
        Button row = new Button(requireContext());
        // The label's format receives the topic title first, then the subtopic title.
        row.setText(getString(label, c.getString(3), c.getString(1)));
        row.setOnClickListener(v -> startActivity(intent));
        list.addView(row);
    }

    /**
     * Shows the current section: its main page when openMain is true, else its list.
     */
    public void openSection(boolean openMain) {
        // title is null until onCreateView has run; only the heading text changes here.
        if (title != null) {
            title.setText(openMain ? R.string.learn_section_main : R.string.learn_section_list);
        }
    }
}
