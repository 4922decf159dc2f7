/*
 * Each row is a BarView that is itemWidth pixels wide and takes the full height; it reads its
 * bound GraphBar at draw time and uses the paints and strip height held by the adapter.
 * Neighbouring columns meet at their shared edge at the mean of the two points' y values, so the
 * columns read as one line. Every paint size derives from graph_height_bottom, the strip under the
 * baseline that holds the labels.
 */
package app.learning.widgets.performance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.japanese.R;

import java.util.ArrayList;

/**
 * Draws one column per GraphBar: the bar standing on the baseline, the line through the column's
 * centre towards its neighbours, and the point's label below. Taps on a column are reported.
 */
public class GraphAdapter extends RecyclerView.Adapter<GraphAdapter.Holder> {

    /**
     * This adapter ignores the returned boolean.
     */
    public interface ItemTapListener {
        boolean onItemTap(int position);
    }

    /**
     * Held as given, not copied, and it must not be null, because getItemCount reads its size.
     */
    private ArrayList<GraphBar> bars;
    private int itemWidth;
    private ItemTapListener itemTapListener;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG), linePaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int bottomHeight;

    /**
     * graphMode and range are taken as GraphView passes them; the drawing does not depend on them.
     */
    public GraphAdapter(Context context, int graphMode, ArrayList<GraphBar> bars, int range, int itemWidth) {
        this.bars = bars;
        this.itemWidth = itemWidth;
        bottomHeight = context.getResources().getDimensionPixelSize(R.dimen.graph_height_bottom);
        barPaint.setColor(ContextCompat.getColor(context, R.color.graph_bar));
        linePaint.setColor(ContextCompat.getColor(context, R.color.graph_line));
        // The stroke is an eighth of the strip and the text half of it: a 40 px strip gives a 5 px
        // line and 20 px text.
        linePaint.setStrokeWidth(bottomHeight / 8f);
        labelPaint.setTextSize(bottomHeight / 2f);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItemTapListener(ItemTapListener itemTapListener) {
        this.itemTapListener = itemTapListener;
    }

    public void updateBars(ArrayList<GraphBar> bars) {
        this.bars = bars;
        notifyDataSetChanged();
    }

    /**
     * Takes the new item width in pixels (GraphView divides its width by the visible count).
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(new BarView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        BarView view = (BarView) holder.itemView;
        // Params are reset on every bind because setItemWidth can change the width after the view
        // was created.
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        view.bar = bars.get(position);
        // The listener reads the holder's position when the tap happens, so a tap after the list
        // changes reports the current index, or NO_POSITION (-1) if the row is no longer bound.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemTapListener != null)
                    itemTapListener.onItemTap(holder.getBindingAdapterPosition());
            }
        });
        // Makes a recycled view redraw with the bar that was just bound.
        view.invalidate();
    }

    @Override
    public int getItemCount() {
        return bars.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    class BarView extends View {

        GraphBar bar;

        BarView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Heights and ys are in pixels: bars rise upward from the baseline, and ys are
            // measured from the top of the view.
            int w = getWidth(), baseline = getHeight() - bottomHeight;
            float centre = w / 2f;
            int[] ys = bar.ys;

            // The bar fills the middle half of the column: in a 100 px column it spans x 25 to 75,
            // and with height 60 on a baseline at 200 it spans y 140 to 200.
            canvas.drawRect(w / 4f, baseline - bar.height, w * 3 / 4f, baseline, barPaint);

            // A -1 at the centre skips both the line and the dot; a missing neighbour drops only
            // that half of the segment.
            if (ys[1] != -1) {
                if (ys[0] != -1)
                    canvas.drawLine(0, (ys[0] + ys[1]) / 2f, centre, ys[1], linePaint);
                if (ys[2] != -1)
                    canvas.drawLine(centre, ys[1], w, (ys[1] + ys[2]) / 2f, linePaint);
                canvas.drawCircle(centre, ys[1], linePaint.getStrokeWidth() * 1.5f, linePaint);
            }

            // The label's baseline sits a third of the strip above the bottom edge.
            canvas.drawText(bar.point.label, centre, getHeight() - bottomHeight / 3f, labelPaint);
        }
    }
}
