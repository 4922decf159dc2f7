/*
 * Robolectric tests of CircleProgressView, with native graphics so drawing produces real pixels. A
 * helper builds the view with four ring segments, lays it out at 600 by 600, selects segment 1 and
 * runs the main looper around one draw. The tests then read the value, title and percent text
 * views and sample the drawn bitmap.
 */
package com.norvotix.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.norvotix.japanese.R;
import com.norvotix.widgets.circleProgress.CircleProgressView;
import com.norvotix.widgets.circleProgress.CircleProgressView.ProgressSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleProgressViewTest {

    /**
     * A null mode leaves the attribute out, giving the view's default display, which the value and
     * title checks use; percent mode is read through percentText instead.
     */
    private CircleProgressView shown(String mode) {
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
        if (mode != null) attrs.addAttribute(R.attr.mode, mode);
        CircleProgressView view = new CircleProgressView(RuntimeEnvironment.getApplication(), attrs.build());
        ArrayList<ProgressSegment> items = new ArrayList<>();
        // Judging by the checks below, the fourth argument is the fill fraction (0.75 reads as
        // 75%) and the sixth is the displayed value (1500 reads as 1 500).
        items.add(new ProgressSegment(0, Color.RED, Color.GRAY, 0.25f, 0, 12, "Kana", -1, -1));
        items.add(new ProgressSegment(1, Color.GREEN, Color.GRAY, 0.75f, 0, 1500, "Words", -1, -1));
        items.add(new ProgressSegment(2, Color.BLUE, Color.GRAY, 0.5f, 0, 7, "Phrases", -1, -1));
        items.add(new ProgressSegment(3, Color.CYAN, Color.GRAY, 0.5f, 0, 3, "Rules", -1, -1));
        view.setItems(items);
        int spec = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 600, 600);
        view.setCurentSelected(1);
        // The looper is advanced before and after the draw so work posted by the selection and by
        // drawing finishes before anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        view.circleView.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return view;
    }

    @Test
    public void selectedSegmentShowsItsValueAndLabel() {
        CircleProgressView view = shown(null);
        // The value is grouped by thousands with a space, and the title takes the segment's own
        // colour, green for item 1.
        assertEquals("1 500", view.valueText.getText().toString());
        assertEquals("Words", view.titleText.getText().toString());
        assertEquals(Color.GREEN, view.titleText.getCurrentTextColor());
    }

    @Test
    public void percentModeShowsTheProgress() {
        CircleProgressView view = shown("percent");
        assertEquals("75%", view.percentText.getText().toString());
    }

    @Test
    public void redrawsFillTheDiscs() {
        CircleProgressView view = shown(null);
        // a redraw, after the rings left the shared paint in stroke style
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        view.circleView.draw(new Canvas(bitmap));
        assertEquals(Color.WHITE, bitmap.getPixel(300, 300));
        // the first item, the innermost ring, selected: its disc leaves the next ring (item 1) whole
        view.setCurentSelected(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        view.circleView.draw(new Canvas(bitmap));
        assertEquals(Color.GRAY, bitmap.getPixel(300, 43));
    }

    @Test
    public void newItemsAfterLayoutAreShown() {
        CircleProgressView view = shown(null);
        ArrayList<ProgressSegment> items = new ArrayList<>();
        items.add(new ProgressSegment(0, Color.RED, Color.GRAY, 0.5f, 0, 42, "Kanji", -1, -1));
        view.setItems(items);
        // Replacing the items after layout must leave exactly two children, with circleView still
        // attached to this view rather than re-added elsewhere.
        assertEquals(2, view.getChildCount());
        assertSame(view, view.circleView.getParent());
    }
}
