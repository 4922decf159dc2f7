/*
 * Shows goal items as a horizontal RecyclerView whose width is split into seven equal columns.
 * Items passed to updateItems before the first size change replace the list, and after the adapter
 * exists they are copied into it by index. Each size change fixes the height to a resource value
 * and builds a new adapter. When no items were given, it falls back to seven zero-valued
 * placeholder items.
 */
package com.norvotix.widgets.graphGoal;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.japanese.R;
import com.norvotix.utils.SpeedyLinearLayoutManager;

import java.util.ArrayList;

import app.learning.widgets.goal.GoalAdapter;
import app.learning.widgets.goal.GoalItem;

public class GoalGraphView extends RecyclerView {

    public int itemWidth = 0, graphHeight = 0;
    public GoalAdapter adapter = null;
    public ArrayList<GoalItem> items = null;

    public GoalGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void setUpGraph(Context context){

        if (items == null) {

            items = new ArrayList<>();
            items.add(new GoalItem(0f, "L", false, true));
            items.add(new GoalItem(0f, "Ma", false, false));
            items.add(new GoalItem(0f, "Mi", false, false));
            items.add(new GoalItem(0f, "J", false, false));
            items.add(new GoalItem(0f, "V", false, false));
            items.add(new GoalItem(0f, "S", false, false));
            items.add(new GoalItem(0f, "D", false, false));

        }

        adapter = new GoalAdapter(context, items, itemWidth);
        setAdapter(adapter);
    }

    public final void initView() {

        graphHeight = getResources().getDimensionPixelSize(R.dimen.graph_goal_height);

        setLayoutManager(new SpeedyLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        setItemAnimator(null);
    }

    public void updateItems(ArrayList<GoalItem> newItems) {

        // Before layout the list is simply replaced; afterwards the adapter's list is overwritten
        // element by element, so newItems must not be longer than it, since set does not grow a
        // list.
        if(adapter == null){
            this.items = newItems;
        }
        else {

            //need copy data not a reference
            for (int i = 0; i < newItems.size(); i++) {

                GoalItem item = newItems.get(i);
                items.set(i, item);
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Height is forced to graphHeight whatever was measured.
        super.onSizeChanged(w, graphHeight, oldw, oldh);

        itemWidth = w / 7;

        setUpGraph(getContext());
    }
}
