/*
 * Draws a horizontally scrolling performance chart as a RecyclerView of bars, one per GraphPoint.
 * setup stores the points, compresses long empty stretches and pads short series with empty dated
 * points (buildPoints), then setUpGraph builds a GraphBar for every point and hands them to
 * GraphAdapter; if the view has no width yet, onSizeChanged finishes that step later. While
 * scrolling, updateVisibleRange rescales only the bars between the nearest gap points around the
 * screen. Zoom buttons and pinch gestures change visibleCount and the adapter's item width, and
 * showZoomControls fades the controls in and hides them three seconds after the last call.
 */
package com.norvotix.widgets.graphPerformance;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.japanese.R;
import com.norvotix.utils.SpeedyLinearLayoutManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.learning.data.stats.graph.model.GraphPoint;
import com.norvotix.utils.AppUtils;
import app.learning.widgets.performance.GraphAdapter;
import app.learning.widgets.performance.GraphBar;

public class GraphView extends RecyclerView {

    public GraphAdapter graphAdapter = null;
    /**
     * Holds the list passed to setup, not a copy: buildPoints clears and refills it in place, so
     * the caller's list changes too.
     */
    public ArrayList<GraphPoint> points = new ArrayList<>();
    public ArrayList<GraphBar> bars = new ArrayList<>();
    /**
     * range is a Calendar field such as Calendar.DATE; it is both the unit for Calendar.add when
     * padding and the field read for padded labels.
     */
    public int graphMode = 0, viewWidth = 0, viewHeight = 0, range;
    public boolean graphReady = false;
    /**
     * itemWidth is the bar width at zoom level 1; lastVisible keeps the [start, end) bounds last
     * built by updateVisibleRange, and both being zero means none yet, which makes getVisibleRange
     * start from the tail of the series.
     */
    public int itemWidth = getResources().getDimensionPixelSize(R.dimen.graph_item_width),
            visibleCount = 10, lastVisible[] = new int[2];
    /**
     * Last state from the scroll listener; -1 until the first change, so scroll moves are ignored
     * until a drag begins.
     */
    public int scrollState = -1;
    public ScaleGestureDetector scaleDetector;
    public float zoomLevel = 1f;
    /**
     * Screens flagged by the tablete resource may shrink bars to half width; others stop at 0.7 of
     * itemWidth.
     */
    public float minZoom = getResources().getInteger(R.integer.tablete) == 1 ? 0.5f : 0.7f, maxZoom = 2f;

    public LinearLayout zoomControls;
    public Handler hideHandler;
    public Runnable hideTask;

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void setUpGraph(Context context){

        // Both sizes must be known; setup can run before layout, in which case onSizeChanged calls
        // this again once the width arrives.
        if (viewWidth > 0 && viewHeight > 0) {

            //build bars for all points
            buildBars(getMaxValues(0, points.size()), 0, points.size());

            // The bars built just above, against the maxima of the whole series, cover every index
            // from 0, which later partial rebuilds need so they replace bars by position.
            if (!bars.isEmpty()) {
                // Width splits the view evenly, e.g. 1000 px over 10 visible items gives 100 px
                // per bar.
                int localItemWidth = viewWidth / visibleCount;

                // The adapter shares the bars list; the graph then opens scrolled to its newest
                // point at the end.
                graphAdapter = new GraphAdapter(context, graphMode, bars, this.range, localItemWidth);
                setAdapter(graphAdapter);

                //move to last position
                scrollToPosition(graphAdapter.getItemCount() - 1);

                //listener to calculate and update bars
                OnScrollListener scrollListener = new OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        scrollState = newState;
                        // Rescaling runs when scrolling settles and on every move while the finger
                        // drags; fling movement alone waits until it stops.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE)
                            updateVisibleRange();
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING)
                            updateVisibleRange();
                    }
                };
                addOnScrollListener(scrollListener);

                // Scales the initially visible stretch right away instead of waiting for a scroll.
                updateVisibleRange();

                graphAdapter.setItemTapListener(new GraphAdapter.ItemTapListener() {
                    @Override
                    public boolean onItemTap(int position) {

                        //point selected
                        showZoomControls();
                        return false;
                    }
                });

                // Marks setup done so onSizeChanged does not build the graph again.
                graphReady = true;
            }
        }
    }

    public final boolean hasValue(GraphPoint point){

        // A point counts as empty only when neither count nor value is above zero.
        return point.count > 0 || point.value > 0;
    }

    public final void buildPoints(){

        if (points != null) {

            // Works on a shallow copy: the GraphPoint objects are shared, so setLabel below
            // changes the caller's objects too.
            ArrayList<GraphPoint> temp = new ArrayList<>(points);

            if (!temp.isEmpty()) {

                points.clear();

                // tempStart and tempCount track the current run of empty points; hasStartValue
                // turns on once something has been emitted, so empty points before the first one
                // with a value are never counted and, unless last in the list, are dropped.
                int tempStart = -1, tempCount = 0;
                boolean hasStartValue = false;

                for (int i = 0; i < temp.size(); i++) {

                    if (hasStartValue && !hasValue(temp.get(i))) {

                        if (tempStart == -1)
                            tempStart = i;

                        tempCount++;
                    }

                    // A run ends at the next point with a value or at the end of the list; e.g.
                    // counts [5,0,0,0,0,0,3] give a run at 1..5 closed at 6, which emits p1, p2
                    // relabelled "...", p5 and p6 after p0.
                    if (hasValue(temp.get(i)) || i == temp.size() - 1) {

                        // Four or more empty points shrink to three: the first, the second marked
                        // "..." and the last, followed by the closing point unless its label
                        // matches the last one, which is the case when the run reaches the end of
                        // the list.
                        if (tempCount >= 4) {

                            points.add(temp.get(tempStart));
                            points.add(temp.get(tempStart + 1));
                            points.get(points.size() - 1).setLabel("...");

                            points.add(temp.get(tempStart + tempCount - 1));

                            if (!points.get(points.size() - 1).label.equalsIgnoreCase(temp.get(i).label))
                                points.add(temp.get(i));

                        }
                        else if (tempCount > 0) {

                            // Short runs are kept whole; the closing point is skipped when it is
                            // the run's own last element at the end of the list.
                            for (int j = tempStart; j < tempStart + tempCount; j++) {

                                points.add(temp.get(j));
                            }

                            if (tempStart + tempCount - 1 != i)
                                points.add(temp.get(i));
                        }
                        else{

                            points.add(temp.get(i));
                        }

                        tempStart = -1;
                        tempCount = 0;
                    }

                    if (!points.isEmpty())
                        hasStartValue = true;
                }
            }
        }

        //if we don't have min values
        if (points == null || points.size() < visibleCount) {

            if (points == null)
                points = new ArrayList<>();

            // A short series is padded in front with empty points so the graph can fill
            // visibleCount slots; the real points are appended after them.
            ArrayList<GraphPoint> temp = new ArrayList<>(points);
            Date lastDate;

            if (temp.isEmpty()) {

                lastDate = new Date();
            } else {

                lastDate = temp.get(0).date;
            }

            //calculate ranges
            Calendar start = Calendar.getInstance(Locale.getDefault());
            Calendar end = Calendar.getInstance(Locale.getDefault());

            start.setTime(lastDate);
            // start moves back by visibleCount minus size units of range from the first point's
            // date, and end stops one unit before it; e.g. 3 points, visibleCount 10 and range
            // Calendar.DATE span 7 days to 1 day earlier.
            start.add(range, temp.size() - visibleCount);
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);

            end.setTime(lastDate);
            end.add(range, -1);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String startDateString = dateFormat.format(start.getTime());
            String endDateString = dateFormat.format(end.getTime());

            List<Date[]> ranges;

            //ranges
            if (range == Calendar.DATE)
                ranges = AppUtils.getDayRanges(startDateString, endDateString);

            else if (range == Calendar.WEEK_OF_MONTH)
                ranges = AppUtils.getWeekRanges(startDateString, endDateString);

            else
                ranges = AppUtils.getMonthRanges(startDateString, endDateString);


            //create empty points
            points.clear();

            Calendar tempCalendar;
            for (Date[] dateRange : ranges) {

                tempCalendar = Calendar.getInstance(Locale.getDefault());
                tempCalendar.setTime(dateRange[0]);

                // Padded labels show the month number (Calendar.MONTH is zero-based, hence + 1) or
                // the value of the range field itself.
                String label = String.valueOf(
                        range == Calendar.MONTH ? tempCalendar.get(Calendar.MONTH) + 1 : tempCalendar.get(range));

                points.add(new GraphPoint(0, 0f, dateRange[0], label));
            }

            //add temp values
            points.addAll(temp);
        }
    }

    public final boolean isGapPoint(int position){

        // A gap is an empty point whose previous point is also empty; only at position 0, which
        // has no previous point, is the next point checked instead.
        if (points.get(position).count == 0 && points.get(position).value == 0) {

            if (position - 1 >= 0 && position - 1 < points.size()) {

                if (points.get(position - 1).count == 0 && points.get(position - 1).value == 0)
                    return true;
            }
            else if (position + 1 < points.size()) {

                if (points.get(position + 1).count == 0 && points.get(position + 1).value == 0)
                    return true;
            }
        }

        return false;
    }

    public final int[] getVisibleRange(LinearLayoutManager layoutManager) {

        int[] visible = new int[2];

        //get visible ranges
        visible[0] = (lastVisible[0] == 0 && lastVisible[1] == 0 ) ? points.size() - visibleCount : layoutManager.findFirstVisibleItemPosition();
        // On the first call, flagged by lastVisible being [0, 0], start is taken as the last
        // visibleCount points, matching the scroll to the end in setUpGraph; the max keeps it at 0
        // for shorter series.
        visible[0] = Math.max(visible[0], 0);//check values

        visible[1] = layoutManager.findLastVisibleItemPosition();
        // A last position of 0 or less (-1 when nothing is laid out) is replaced by start +
        // visibleCount + 1, then capped at the list size.
        visible[1] = visible[1] <= 0 ? visible[0] + visibleCount + 1 : visible[1];
        visible[1] = Math.min(points.size(), visible[1]);

        //find the start gap point index
        if (visible[0] > 0) {

            // Widens start back to the nearest gap point at or before it, or to 0; e.g. start 5
            // with a gap at 4 ends at 4.
            for (int i = visible[0]; i > 0; i--) {

                if (isGapPoint(i))
                    break;

                visible[0] = visible[0] - 1;
            }
        }

        //find the end gap point index
        if (visible[1] < points.size()) {

            // Likewise widens end up to the nearest gap point at or after it, or to the list size,
            // so a whole stretch between gaps is scaled together.
            for (int i = visible[1]; i < points.size(); i++) {

                if (isGapPoint(i))
                    break;

                visible[1] = visible[1] + 1;
            }
        }

        visible[1] = Math.min(points.size(), visible[1]);

        return visible;
    }

    public final float[] getMaxValues(int start, int end) {

        // Returns {max count, max value} over [start, end); both start at 0, so an empty range or
        // all-empty points give zeros.
        float[] ranges = new float[2];

        //calculate new range for visible points
        for (int i = start; i < end; i++) {

            GraphPoint point = points.get(i);

            ranges[0] = Math.max(point.count, ranges[0]);
            ranges[1] = Math.max(point.value, ranges[1]);
        }

        return ranges;
    }

    public final void buildBars(float[] ranges, int start, int end) {

        float topHeight = getResources().getDimensionPixelSize(R.dimen.graph_height_top),
                bottomHeight = getResources().getDimensionPixelSize(R.dimen.graph_height_bottom);

        // topHeight and bottomHeight are margins; values map into the graphHeight band between
        // them and pointHeight is its bottom line, e.g. viewHeight 300, top 20 and bottom 40 give
        // a 240 px band ending at 260.
        float graphHeight = viewHeight - (topHeight + bottomHeight),
                pointHeight = viewHeight - bottomHeight;

        for (int i = start; i < end; i++) {

            //get previous point
            GraphPoint previousPoint = i - 1 >= 0 ? points.get(i - 1) : points.get(i);
            //get current point
            GraphPoint currentPoint = points.get(i);
            //get next point
            GraphPoint nextPoint = i + 1 < points.size() ? points.get(i + 1) : points.get(i);

            // Ratios scale against the maxima passed in; a zero value maximum gives ratio 0, and a
            // zero count over a zero count maximum is 0/0f, NaN, which the int cast turns into
            // height 0.
            float countRatio = currentPoint.count / ranges[0],
                    previousValueRatio = ranges[1] > 0 ? previousPoint.value / ranges[1] : 0,
                    currentValueRatio = ranges[1] > 0 ? currentPoint.value / ranges[1] : 0,
                    nextValueRatio = ranges[1] > 0 ? nextPoint.value / ranges[1] : 0;

            int height = (int) (countRatio * graphHeight);

            // ys holds the y of the previous, current and next point; -1 marks a missing neighbour
            // at either end or the "..." point itself, viewHeight a neighbour that is "...", and
            // pointHeight a point beside one.
            int[] ys = new int[3];
            // y grows downward: ratio 1 maps to topHeight and ratio 0 to the band's bottom, e.g.
            // 0.5 in the band above gives 20 + 120 = 140.
            float previousY = (1 - previousValueRatio) * graphHeight + topHeight;
            float currentY = previousPoint.label.contains("...") || nextPoint.label.contains("...") ? 0 : (1 - currentValueRatio) * graphHeight + topHeight;
            float nextY = (1 - nextValueRatio) * graphHeight + topHeight;

            //previous y
            ys[0] = i == 0 ? -1 : (previousPoint.label.contains("...") ? viewHeight : (int) previousY);

            //current y
            ys[1] = currentPoint.label.contains("...") ? -1 : (previousPoint.label.contains("...") || nextPoint.label.contains("...") ? (int) pointHeight : (int) currentY);

            //next y
            ys[2] = i == points.size() - 1 ? -1 : (nextPoint.label.contains("...") ? viewHeight : (int) nextY);

            // New indexes are appended, so they line up only when bars already holds every earlier
            // index; an existing bar is replaced by one that also carries its old height and ys.
            if (i >= bars.size())
                bars.add(new GraphBar(i, height, ys, currentPoint, height, ys));
            else {

                int oldYs[] = bars.get(i).getYs();
                bars.set(i, new GraphBar(i, height, ys, currentPoint, bars.get(i).getHeight(), oldYs));
            }
        }
    }

    public final void updateVisibleRange() {

        LinearLayoutManager llm = (LinearLayoutManager) getLayoutManager();

        if (llm != null && graphAdapter != null) {

            int[] visible = getVisibleRange(llm);

            // Bars are rebuilt whenever the bounds change: bars coming into view may have been
            // scaled against other maxima, even when the new maxima equal the last ones.
            if (lastVisible[0] != visible[0] || lastVisible[1] != visible[1]) {

                lastVisible[0] = visible[0];
                lastVisible[1] = visible[1];

                // Maxima come from the visible span only, so the bars on screen use the full band
                // height.
                float maxValues[] = getMaxValues(visible[0], visible[1]);

                //build bars
                buildBars(maxValues, visible[0], visible[1]);

                //visible points was changed
                graphAdapter.updateBars(bars);
            }
        }
    }

    public final void showZoomControls(){

        if (zoomControls != null) {

            // Hidden or half-faded controls fade in over 300 ms and get a hide task three seconds
            // later.
            if (zoomControls.getAlpha() < 1f) {

                zoomControls.animate().alpha(1f).setDuration(300).start();

                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, such as the UI thread.
                hideHandler = new Handler();
                hideTask = new Runnable() {
                    @Override
                    public void run() {
                        zoomControls.animate().alpha(0f).setDuration(300).start();
                        hideTask = null;
                    }
                };
                hideHandler.postDelayed(hideTask, 3000);
            }
            else{

                // Already visible controls have their pending hide cancelled and rescheduled, so
                // they stay up for three seconds after the latest call.
                if (hideHandler != null && hideTask != null)
                    hideHandler.removeCallbacks(hideTask);

                hideHandler = new Handler();
                hideTask = new Runnable() {
                    @Override
                    public void run() {

                        zoomControls.animate().alpha(0f).setDuration(300).start();
                        hideTask = null;
                    }
                };
                hideHandler.postDelayed(hideTask, 3000);
            }
        }
    }

    public final void initView(){

        // Height comes from a fixed resource; onSizeChanged passes this value instead of the
        // measured one.
        viewHeight = getResources().getDimensionPixelSize(R.dimen.graph_height);

        setLayoutManager(new SpeedyLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        setItemAnimator(null);
    }

    public void setup(int graphMode, ArrayList<GraphPoint> points, LinearLayout zoomControls, int range){
        this.graphMode = graphMode;
        this.points = points;
        this.zoomControls = zoomControls;
        this.range = range;

        //build points
        buildPoints();

        setUpGraph(getContext());

        showZoomControls();

        // zoomControls must not be null here, although showZoomControls checks for null.
        LinearLayout zoomInBtn = zoomControls.findViewById(R.id.zoomInBtn);
        LinearLayout zoomOutBtn = zoomControls.findViewById(R.id.zoomOutBtn);

        if (zoomInBtn != null) {
            zoomInBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    //+
                    int minPoints = (int)(viewWidth / (itemWidth * maxZoom));

                    // Zoom in removes one visible bar per tap, down to viewWidth / (itemWidth *
                    // maxZoom), e.g. 1000 / (50 * 2) = 10 bars.
                    if (graphAdapter != null && visibleCount > minPoints) {

                        showZoomControls();

                        visibleCount--;

                        int newItemWidth = viewWidth / visibleCount;
                        graphAdapter.setItemWidth(newItemWidth);

                        //refresh visible bars
                        updateVisibleRange();

                        // zoomLevel is recomputed from the new width so a following pinch
                        // continues from this size.
                        zoomLevel = newItemWidth / (float) itemWidth;
                    }
                }
            });
        }

        if (zoomOutBtn != null) {
            zoomOutBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    //-
                    int maxPoints = (int)(viewWidth / (itemWidth * minZoom));

                    // Zoom out adds one bar per tap, up to viewWidth / (itemWidth * minZoom), e.g.
                    // 1000 / (50 * 0.7) = 28 after truncation.
                    if (graphAdapter != null && visibleCount < maxPoints) {

                        showZoomControls();

                        visibleCount++;

                        int newItemWidth = viewWidth / visibleCount;
                        graphAdapter.setItemWidth(newItemWidth);

                        //refresh visible bars
                        updateVisibleRange();

                        zoomLevel = newItemWidth / (float) itemWidth;
                    }
                }
            });
        }

        scaleDetector = new ScaleGestureDetector(getContext(), new ZoomListener());
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Lifting a finger brings the controls back; returning false lets the RecyclerView
                // handle the event as usual, so scrolling still works.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    showZoomControls();

                //graph perf zoom feature
                scaleDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Height is forced to viewHeight whatever was measured.
        super.onSizeChanged(w, viewHeight, oldw, oldh);

        //change visible count
        if (w != 0 && viewWidth != w) {

            // Only a real width change resets visibleCount to how many base-width bars fit, e.g.
            // 1000 / 50 = 20, replacing any count set by zooming.
            viewWidth = w;
            visibleCount = viewWidth / itemWidth;

            if (!points.isEmpty() && !graphReady)
                setUpGraph(getContext());
        }
    }

    public class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector go on reporting this pinch.
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            //set new zoom level
            float scaleFactor = detector.getScaleFactor();
            // Scale factors multiply into zoomLevel, which is clamped to [minZoom, maxZoom].
            zoomLevel *= scaleFactor;

            if (zoomLevel > maxZoom)
                zoomLevel = maxZoom;

            else if (zoomLevel < minZoom)
                zoomLevel = minZoom;

            //update width
            int newItemWidth = (int)(itemWidth * zoomLevel);
            // Bar width follows the zoom, e.g. 50 px at 1.3 becomes 65 px, fitting 1000 / 65 = 15
            // bars; the adapter is only touched when that count changes.
            int newVisibleCount = viewWidth / newItemWidth;

            if (newVisibleCount != visibleCount) {

                visibleCount = newVisibleCount;

                //update graphs width
                graphAdapter.setItemWidth(newItemWidth);

                //refresh visible bars
                updateVisibleRange();
            }

            return true;
        }
    }
}
