/*
 * Robolectric tests of CustomSvgView's stroke scoring and cleanup. A 1260 pixel square view gets a
 * target path and a drawn path, and synthetic touch events trace a horizontal line. startCompare
 * runs the comparison in compareTask, and the result reaches the PaintListener only after the main
 * looper is drained. Two more cases check that reset stops a running sequence and that a cancelled
 * CompareTask still returns.
 */
package com.norvotix.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.svg.path.model.PathStyle;

import com.norvotix.widgets.svg.CustomSvgView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomSvgViewTest {

    /**
     * Wraps one path string in a mutable list holding a single PathStyle.
     */
    private static List<PathStyle> paths(String data) {
        PathStyle style = new PathStyle();
        style.pathData = data;
        return new ArrayList<>(Collections.singletonList(style));
    }

    // Traces a horizontal stroke at view height y over a 1260 x 1260 view and returns the score.
    private Boolean traced(float y) throws Exception {
        CustomSvgView view = new CustomSvgView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        int spec = View.MeasureSpec.makeMeasureSpec(1260, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 1260, 1260);
        // a stroke from (200, 600) to (900, 600) in bitmap space; touch x is shifted by 70
        view.setPaths(CustomSvgView.MODE_COMPOSITE, paths("M200 600 h350 H900"), paths("m200,600 L900 600"));
        view.reset();
        Boolean[] result = new Boolean[1];
        view.setPaintListener(new CustomSvgView.PaintListener() {
            public void onPaintReset() {
            }

            public void onPaintResult(boolean isCorrect) {
                result[0] = isCorrect;
            }
        });
        long t = SystemClock.uptimeMillis();
        // x runs 270, 320, ... 970, fifteen events: DOWN at the first and MOVE after. Less the 70
        // shift, that spans 200 to 900, the path's full length.
        for (int x = 270, action = MotionEvent.ACTION_DOWN; x <= 970; x += 50, action = MotionEvent.ACTION_MOVE) {
            view.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 970, y, 0));
        view.startCompare();
        // get blocks until the background comparison ends. idle then runs the main-thread delivery
        // that sets result[0], which stays null if the listener is never called.
        view.compareTask.get();
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void strokeAlongThePathIsRight() throws Exception {
        assertEquals(true, traced(600));
    }

    @Test
    public void strokeFarOffThePathIsWrong() throws Exception {
        // y 200 keeps the whole stroke 400 pixels away from the y 600 that passes.
        assertEquals(false, traced(200));
    }

    @Test
    public void resetStopsARunningSequence() {
        CustomSvgView view = new CustomSvgView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        view.startSequence(paths("M200 600 H900"), paths("M200 800 H900"));
        // 100 ms steps, so the 150 ms idle below would cross a step boundary if reset had not
        // stopped the sequence.
        view.setStepDuration(100);
        view.resumeAnimation();
        view.reset();
        // no step of the stopped sequence starts another stroke
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertNull(view.animator);
    }

    @Test
    public void cancelledComparisonReadsNoReleasedBitmap() {
        CustomSvgView.CompareTask task = new CustomSvgView.CompareTask(null,
                Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // the view is released while the comparison runs: the background loop goes on after this
        task.cancel(true);
        task.releaseBitmaps();
        // doInBackground is called directly on the test thread; element 1 of its result is
        // expected to be 0 once the bitmaps are gone.
        assertEquals(0f, task.doInBackground()[1], 0f);
    }
}
