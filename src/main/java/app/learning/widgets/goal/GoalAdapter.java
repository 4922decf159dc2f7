/*
 * Inflates goal_item for each row and forces its width to itemWidth, then binds the item's value
 * as a percentage on goalProgress and its label on goalLabel.
 */
package app.learning.widgets.goal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.japanese.R;

import java.util.ArrayList;

/**
 * Binds each day's goal value and label into an item itemWidth pixels wide.
 */
public class GoalAdapter extends RecyclerView.Adapter<GoalAdapter.Holder> {

    private final LayoutInflater inflater;
    /**
     * The list is held as given, not copied, so changes to it show once the adapter is notified.
     */
    private final ArrayList<GoalItem> items;
    private final int itemWidth;

    public GoalAdapter(Context context, ArrayList<GoalItem> items, int itemWidth) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.itemWidth = itemWidth;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.goal_item, parent, false);
        // The params exist because inflate was given the parent, which supplies them even though
        // the view is not attached.
        view.getLayoutParams().width = itemWidth;
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        GoalItem item = items.get(position);
        // A value in 0..1 becomes a percentage: 0.456 gives 45.6, which rounds to 46.
        holder.progress.setProgress(Math.round(item.getValue() * 100));
        holder.label.setText(item.label);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks the two views up once per inflated row, so binding a row does no searching.
     */
    static class Holder extends RecyclerView.ViewHolder {

        final ProgressBar progress;
        final TextView label;

        Holder(View view) {
            super(view);
            progress = view.findViewById(R.id.goalProgress);
            label = view.findViewById(R.id.goalLabel);
        }
    }
}
