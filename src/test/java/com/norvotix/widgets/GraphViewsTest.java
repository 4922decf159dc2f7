/*
 * Robolectric tests of two chart views. GoalGraphView must give seven days equal widths and
 * progress bars set from their fractions. GraphView is built with setup from dated points and a
 * zoom-controls layout, then laid out at its own viewHeight. It is checked for padding to ten
 * columns, for scaling to the largest visible value, for its zoom buttons and for week spacing.
 */
package com.norvotix.widgets;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norvotix.japanese.R;
import com.norvotix.widgets.graphGoal.GoalGraphView;
import com.norvotix.widgets.graphPerformance.GraphView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

import app.learning.data.stats.graph.model.GraphPoint;
import app.learning.widgets.goal.GoalItem;

@RunWith(RobolectricTestRunner.class)
public class GraphViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Exact measure specs and a layout pass give the view the size its calculations read; the
     * tests repeat this after data changes so new children get bounds.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void goalGraphShowsSevenDaysOfASeventhEach() {
        GoalGraphView view = new GoalGraphView(context, Robolectric.buildAttributeSet().build());
        layOut(view, 700, 80);
        ArrayList<GoalItem> week = new ArrayList<>();
        for (String day : new String[]{"M", "T", "W", "T", "F", "S", "S"})
            week.add(new GoalItem(0.5f, day, false, week.isEmpty()));
        view.updateItems(week);
        layOut(view, 700, 80);

        assertEquals(7, view.getChildCount());
        for (int i = 0; i < 7; i++) {
            // 700 px over seven days is 100 each, and a fraction of 0.5 shows as progress 50.
            assertEquals(100, view.getChildAt(i).getWidth());
            assertEquals(50, ((ProgressBar) view.getChildAt(i).findViewById(R.id.goalProgress)).getProgress());
        }
    }

    /**
     * Only two child layouts carrying the zoom ids, so clicks on them reach whatever setup
     * attached.
     */
    private LinearLayout zoomControls() {
        LinearLayout controls = new LinearLayout(context);
        for (int id : new int[]{R.id.zoomInBtn, R.id.zoomOutBtn}) {
            LinearLayout button = new LinearLayout(context);
            button.setId(id);
            controls.addView(button);
        }
        return controls;
    }

    @Test
    public void graphBuildsBarsFromAWeekAndZoomsWithItsButtons() {
        GraphView view = new GraphView(context, Robolectric.buildAttributeSet().build());
        LinearLayout controls = zoomControls();
        ArrayList<GraphPoint> points = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -7);
        for (int i = 1; i <= 7; i++) {
            points.add(new GraphPoint(i, i * 10f, day.getTime(), String.valueOf(day.get(Calendar.DATE))));
            day.add(Calendar.DATE, 1);
        }
        view.setup(0, points, controls, Calendar.DATE);
        // viewHeight is read after setup and used as the exact height, so the graph area is that
        // height minus the top and bottom margin dimensions.
        int height = view.viewHeight;
        layOut(view, 1000, height);

        // three empty days are put before the week to fill the ten default columns
        assertEquals(10, view.bars.size());
        // Bar 2 is one of the three padding days and has no height, while bar 9, the last day with
        // the week's largest value, fills the whole graph area.
        assertEquals(0, view.bars.get(2).getHeight());
        int graphHeight = height - context.getResources().getDimensionPixelSize(R.dimen.graph_height_top)
                - context.getResources().getDimensionPixelSize(R.dimen.graph_height_bottom);
        assertEquals(graphHeight, view.bars.get(9).getHeight());
        // 50 px base width: the laid-out view shows 1000 / 50 = 20 columns
        assertEquals(50, view.getChildAt(0).getWidth());

        // One zoom-in click drops to 19 visible columns, so 1000 / 19 = 52 px with integer
        // division; two zoom-out clicks then reach 21, so 1000 / 21 = 47 px.
        controls.findViewById(R.id.zoomInBtn).performClick();
        layOut(view, 1000, height);
        assertEquals(1000 / 19, view.getChildAt(0).getWidth());
        controls.findViewById(R.id.zoomOutBtn).performClick();
        controls.findViewById(R.id.zoomOutBtn).performClick();
        layOut(view, 1000, height);
        assertEquals(1000 / 21, view.getChildAt(0).getWidth());
    }

    @Test
    public void weeklyGraphShowsEachWeekOnce() {
        GraphView view = new GraphView(context, Robolectric.buildAttributeSet().build());
        ArrayList<GraphPoint> points = new ArrayList<>();
        Calendar week = Calendar.getInstance();
        week.add(Calendar.WEEK_OF_MONTH, -2);
        for (int i = 1; i <= 3; i++, week.add(Calendar.WEEK_OF_MONTH, 1)) {
            points.add(new GraphPoint(i, i * 10f, week.getTime(), String.valueOf(week.get(Calendar.WEEK_OF_MONTH))));
        }
        view.setup(0, points, zoomControls(), Calendar.WEEK_OF_MONTH);
        layOut(view, 1000, view.viewHeight);

        // seven empty weeks before the three of data fill the ten columns, one week apart
        assertEquals(10, view.bars.size());
        for (int i = 1; i < view.points.size(); i++) {
            // Dividing by a week in milliseconds and rounding tolerates the hour a daylight-saving
            // change adds or removes.
            assertEquals(1, Math.round((view.points.get(i).date.getTime() - view.points.get(i - 1).date.getTime()) / (7 * 86_400_000.0)));
        }
    }

    @Test
    public void scrolledRangeIsScaledToItsOwnMaximum() {
        GraphView view = new GraphView(context, Robolectric.buildAttributeSet().build());
        ArrayList<GraphPoint> points = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -9);
        // two runs with the maximum 10 around one with 100, set apart by empty days
        for (int count : new int[]{5, 10, 0, 0, 100, 0, 0, 5, 10}) {
            points.add(new GraphPoint(count, 0f, day.getTime(), String.valueOf(day.get(Calendar.DATE))));
            day.add(Calendar.DATE, 1);
        }
        view.setup(0, points, zoomControls(), Calendar.DATE);
        // 150 px at the 50 px base width shows three columns. Nine days plus one padding day make
        // ten bars, so bar 2 and bar 9 both hold 10. Scrolled to the start, the window holds the
        // pad, 5 and 10, so bar 2 should match bar 9 rather than be scaled against the 100 outside
        // the window.
        layOut(view, 150, view.viewHeight);
        view.scrollToPosition(0);
        // Laid out again so the scroll takes effect before updateVisibleRange reads which bars are
        // visible.
        layOut(view, 150, view.viewHeight);
        // as the scroll listener does once scrolling stops
        view.updateVisibleRange();

        assertEquals(view.bars.get(9).getHeight(), view.bars.get(2).getHeight());
    }
}
