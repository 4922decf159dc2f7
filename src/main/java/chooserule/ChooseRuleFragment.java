/*
 * At view creation, queries the Media table for type-9 rows whose parent is the given subtopic, in
 * OrderID order, and adds one TextView per row to screen_items. The screen title is empty.
 */
package chooserule;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norvotix.japanese.R;

import db.DatabaseHelper;
import games.GameScreenFragment;

/**
 * Rule chooser: one row per rule of the subtopic "DashboardSubtopicId"; a tap hands the rule and
 * whether it is the first one to the listener.
 */
public class ChooseRuleFragment extends GameScreenFragment {
    /**
     * Read when a tap happens, so a listener set after the rows are built still receives taps;
     * with no listener set, taps do nothing.
     */
    private OnRuleSelectedListener listener;

    public interface OnRuleSelectedListener {
        void onRuleSelected(int subTopicId, boolean firstRule);
    }

    public void setOnRuleSelectedListener(OnRuleSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected String getScreenTitle() {
        return "";
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout items = view.findViewById(R.id.screen_items);
        // With no arguments the parent id is 0; the id is bound as a string parameter rather than
        // spliced into the SQL.
        String parent = String.valueOf(getArguments() == null ? 0 : getArguments().getInt("DashboardSubtopicId"));
        try (Cursor c = DatabaseHelper.getInstance(requireContext()).rawQuery("select MediaID, InfoS1 from Media where TypeID = 9 and ParentMediaID = ? order by OrderID", new String[]{parent})) {
            while (c.moveToNext()) {
                final int ruleId = c.getInt(0);
                // Both values are copied out while the cursor is on this row, because the click
                // lambdas run later, after the cursor has been closed.
                final boolean first = c.isFirst();
                TextView row = new TextView(requireContext());
                row.setText(c.getString(1));
                // This padding is in pixels, not dp.
                row.setPadding(0, 24, 0, 24);
                row.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onRuleSelected(ruleId, first);
                    }
                });
                items.addView(row);
            }
        }
    }
}
