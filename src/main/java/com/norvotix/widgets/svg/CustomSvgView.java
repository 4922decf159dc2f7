/*
 * Renders lists of PathStyle paths onto off-screen bitmaps, shows the result as the image with a
 * drawing chosen by mode, and in the drawing modes records finger strokes and scores them against
 * the target paths. The setters only store the mode and the two path lists, so drawByMode or
 * resumeAnimation must be called afterwards to paint anything. Every path is drawn in the same
 * order: applyStyle, then measurePath, then drawPathFrame. These steps hand state to each other
 * through the strokePaint and currentMeasure fields, so that order must be kept. Sequence mode
 * chains animateStroke calls through a Handler. startCompare hands scaled bitmaps to CompareTask,
 * whose result on the main thread overlays green or red strokes and calls the PaintListener.
 */
package com.norvotix.widgets.svg;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import app.svg.path.model.PathConverter;
import app.svg.path.model.PathInfo;
import app.svg.path.model.PathStyle;

import java.util.List;

public class CustomSvgView extends AppCompatImageView {

    /**
     * Values of mode. drawByMode maps each one to a draw method and ignores any other value.
     * onTouchEvent records strokes only in the last three, and speeds up the animation only in
     * MODE_SEQUENCE.
     */
    public static final int MODE_PATHS = 1;
    public static final int MODE_SEQUENCE = 2;
    public static final int MODE_COMPOSITE = 3;
    public static final int MODE_TARGET_PREVIEW = 4;
    public static final int MODE_OVERLAY = 5;

    /**
     * Logical drawing size. The left, right and composed bitmaps use it, while main and mask are
     * 140 columns narrower (1120 wide); the touch mapping offsets x by half of that, 70.
     */
    public int canvasWidth = 1260;
    public int canvasHeight = 1260;
    /**
     * View size from onSizeChanged, used to normalize touch coordinates; both stay 0 until the
     * first size change.
     */
    public int viewWidth;
    public int viewHeight;

    /**
     * Scan window for composeSideBySide. With these values, x from 40 to 1080 and y from 40 to
     * 1100 stay inside the 1120 by 1260 main and mask bitmaps, so getPixel stays in bounds.
     */
    public int scanLeftStart = 40;
    public int scanTopStart = 40;
    public int scanRightStart = 1080;
    public int scanBottomStart = 1100;

    /**
     * mainBitmap is what most modes draw into and display. leftBitmap and rightBitmap receive the
     * same finger strokes in green and red, and one of them is laid over mainBitmap after a
     * comparison.
     */
    public Bitmap mainBitmap;
    public Bitmap maskBitmap;
    public Bitmap leftBitmap;
    public Bitmap rightBitmap;

    public Canvas mainCanvas;
    public Canvas leftCanvas;
    public Canvas rightCanvas;

    public Path touchPath;
    public Paint primaryPaint;
    public Paint greenPaint;
    public Paint redPaint;

    public float lastX = 0;
    public float lastY = 0;

    public int mode = MODE_PATHS;
    /**
     * Turns true on the first touch after init. It gates both the onPaintReset callback and
     * whether startCompare runs a comparison at all.
     */
    public boolean touchStarted;

    /**
     * pathOffset is passed as the stroke width of the grey target paths (138, against 52 for
     * normal strokes); dashEffect draws 18 pixels and skips 20.
     */
    public int pathOffset = 138;
    public int strokeWidth = 52;
    public DashPathEffect dashEffect = new DashPathEffect(new float[]{18, 20}, 0);

    public int greyColor = Color.parseColor("#CCC3CC");
    public int darkColor = Color.parseColor("#564359");
    /**
     * Set by measurePath and read by drawPathFrame and createDashEffect, so it always describes
     * the last path measured.
     */
    public PathInfo currentMeasure;

    public List<PathStyle> currentPaths;
    public Paint strokePaint;
    public int thinStrokeWidth = 8;

    public int lightColor = Color.parseColor("#AC9DAD");
    public int fadeColor = Color.parseColor("#D953DAB7");
    public int greenColor = Color.parseColor("#078532");
    public int redColor = Color.parseColor("#CE5555");

    /**
     * Per-stroke time in sequence mode. It is multiplied by durationScale (1, or 0.5 after a touch
     * is lifted) for both the animator and the delay before the next stroke.
     */
    public long stepDuration = 0;
    public int animIndex = 0;
    public List<PathStyle> targetPaths;
    public Handler animHandler;
    public Runnable stepRunnable;
    public CompareTask compareTask;
    public ValueAnimator animator;
    public float durationScale = 1f;

    /**
     * Passes left to play in sequence mode; startSequence sets 3 and animateStroke counts it down.
     */
    public int remainingLoops = 1;
    public ListenerHolder listenerHolder;

    public CustomSvgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private ListenerHolder getOrCreateListenerHolder() {
        return listenerHolder != null ? listenerHolder : (listenerHolder = new ListenerHolder());
    }

    /**
     * Returns a dash of length pixels followed by a gap as long as the whole path, so only the
     * first length pixels show. Example: a 500-pixel path with length 200 gives intervals {200,
     * 500}, which draws the first 200 pixels and nothing after. measurePath must have run first.
     */
    public final PathEffect createDashEffect(float length) {
        return new DashPathEffect(new float[]{length, currentMeasure.length}, 0f);
    }

    /**
     * Replaces strokePaint with a fresh anti-aliased paint built from the style. A strokeWidth of
     * 0 or less keeps the paint default, and a null style leaves a plain default paint.
     */
    public final void applyStyle(PathStyle style) {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);

        if (style != null) {
            strokePaint.setStyle(style.style);
            if (style.strokeWidth > 0) {
                strokePaint.setStrokeWidth(style.strokeWidth);
            }
            strokePaint.setColor(style.color);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
        }
    }

    // Draws the measured path up to the given fraction of its length, or with the fixed dash pattern.
    public final void drawPathFrame(Canvas canvas, float progress, boolean dashed) {
        // Example: progress 1 draws the full length, and 0.25 on a 400-pixel path draws the first
        // 100 pixels.
        float drawLength = progress * currentMeasure.length;

        // The dashed branch ignores progress and always draws the whole path in the fixed pattern.
        strokePaint.setPathEffect(dashed
                ? dashEffect
                : createDashEffect(drawLength));

        canvas.drawPath(currentMeasure.path, strokePaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Half of the gap left between the two drawings in composeSideBySide.
     */
    public int edgeOffset = 60;

    // Places both drawings next to each other, aligned by their dark strokes.
    public final Bitmap composeSideBySide(Bitmap first, Bitmap second) {

        // Zero means not found. Every found value is positive inside the scan window (xFirst at
        // least 120, xSecond above 200, the trims at least 40), so the loops use 0 as their stop
        // test. If nothing dark is found, the drawings are placed without alignment.
        int xFirst = 0;
        int xSecond = 0;

        int trimRight = 0;
        int trimLeft = 0;

        if (mainBitmap != null && maskBitmap != null) {

            // Rightmost column of the first drawing that holds a dark pixel.
            for (int x = scanRightStart; x >= scanLeftStart; x--) {
                for (int y = scanTopStart; y < scanBottomStart; y++) {
                    if (mainBitmap.getPixel(x, y) == darkColor) {
                        xFirst = canvasWidth - x - edgeOffset;
                        break;
                    }
                }
                if (xFirst != 0) break;
            }

            // Leftmost dark column of the second drawing, also kept as trimRight.
            for (int x = scanLeftStart; x < scanRightStart; x++) {
                for (int y = scanTopStart; y < scanBottomStart; y++) {
                    if (maskBitmap.getPixel(x, y) == darkColor) {
                        xSecond = canvasWidth - x + edgeOffset;
                        trimRight = x;
                        break;
                    }
                }
                if (xSecond != 0) break;
            }

            // Leftmost dark column of the first drawing.
            for (int x = scanLeftStart; x < scanRightStart; x++) {
                for (int y = scanTopStart; y < scanBottomStart; y++) {
                    if (mainBitmap.getPixel(x, y) == darkColor) {
                        trimLeft = x;
                        break;
                    }
                }
                if (trimLeft != 0) break;
            }
        }

        // Both drawings shift left by cropOffset. Example: the first drawing is dark from x 300 to
        // 800 and the second from x 200, giving xFirst 400, xSecond 1120 and cropOffset 100. The
        // first is drawn at 300 and ends at 1100, the second at 1020 and starts at 1220, a gap of
        // 120, which is always twice edgeOffset.
        int cropOffset = trimLeft - trimRight;

        Bitmap result = Bitmap.createBitmap(
                (int) (canvasWidth * 2f),
                first.getHeight(),
                first.getConfig()
        );

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(first, xFirst - cropOffset, 0, null);
        canvas.drawBitmap(second, xSecond - cropOffset, 0, null);
        // second is recycled here, so the caller must not draw from it afterward.
        second.recycle();

        return result;
    }

    /**
     * Returns a new bitmap the size of first with second drawn over it at the origin; neither
     * input is recycled.
     */
    public final Bitmap mergeBitmapPair(Bitmap first, Bitmap second) {
        Bitmap result = Bitmap.createBitmap(
                first.getWidth(),
                first.getHeight(),
                first.getConfig()
        );

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(first, 0, 0, null);
        canvas.drawBitmap(second, 0, 0, null);

        return result;
    }

    /**
     * Draws the current paths into mainBitmap and the targets into maskBitmap in dark color. When
     * both lists have entries, it replaces mainBitmap with the side-by-side composition, then
     * shows it.
     */
    public final void drawStaticPaths() {
        if (currentPaths == null || targetPaths == null || mainBitmap == null || maskBitmap == null) {
            return;
        }

        drawPathsWithColor(currentPaths, mainBitmap, strokeWidth);
        drawPathsWithColor(targetPaths, maskBitmap, strokeWidth);

        if (!currentPaths.isEmpty() && !targetPaths.isEmpty()) {
            mainBitmap = composeSideBySide(mainBitmap, maskBitmap);
        }

        if (mainBitmap != null) {
            setImageBitmap(mainBitmap);
        }
    }

    /**
     * Overwrites the width and color stored in each PathStyle, so those values stay on the
     * caller's objects for later draws.
     */
    public final void drawPathsOnto(List<PathStyle> paths, Bitmap bitmap, int color, int width) {
        if (bitmap == null) return;

        Canvas canvas = new Canvas(bitmap);

        for (int i = 0; i < paths.size(); i++) {
            paths.get(i).setStrokeWidth(width);
            paths.get(i).setColor(color);
            applyStyle(paths.get(i));
            measurePath(paths.get(i));
            drawPathFrame(canvas, 1f, false);
        }
    }

    /**
     * Forces stroke style, the thin width and the light color onto each style, then draws it with
     * the fixed dash pattern.
     */
    public final void drawDashedPaths(List<PathStyle> paths, Bitmap bitmap) {
        if (bitmap == null) return;

        Canvas canvas = new Canvas(bitmap);

        for (int i = 0; i < paths.size(); i++) {
            paths.get(i).setStyle(Paint.Style.STROKE);
            paths.get(i).setStrokeWidth(thinStrokeWidth);
            paths.get(i).setColor(lightColor);
            applyStyle(paths.get(i));
            measurePath(paths.get(i));
            drawPathFrame(canvas, 1f, true);
        }
    }

    /**
     * Only the color is overwritten; each style's own width and paint style are kept.
     */
    public final void drawPathsAndShow(List<PathStyle> paths, Bitmap bitmap) {
        if (bitmap == null) return;

        Canvas canvas = new Canvas(bitmap);

        for (int i = 0; i < paths.size(); i++) {
            paths.get(i).setColor(lightColor);
            applyStyle(paths.get(i));
            measurePath(paths.get(i));
            drawPathFrame(canvas, 1f, false);
        }

        setImageBitmap(bitmap);
    }

    public final void drawPathsWithColor(List<PathStyle> paths, Bitmap bitmap, int width) {
        drawPathsOnto(paths, bitmap, darkColor, width);
    }

    // Animates the current target stroke, then schedules the next one.
    public final void animateStroke() {
        // Also requires targetPaths to hold an entry at animIndex; List.get on an empty list
        // throws on the first call.
        if (currentPaths == null || targetPaths == null || mainBitmap == null) return;

        // The update listener keeps this canvas. Each frame redraws a longer prefix of the same
        // path over the earlier frames, so the stroke grows without clearing.
        Canvas canvas = new Canvas(mainBitmap);

        targetPaths.get(animIndex).setStrokeWidth(strokeWidth);
        targetPaths.get(animIndex).setStyle(Paint.Style.STROKE);
        targetPaths.get(animIndex).setColor(darkColor);

        applyStyle(targetPaths.get(animIndex));
        measurePath(targetPaths.get(animIndex));

        // The listener reads the shared currentMeasure and strokePaint, so an older animator left
        // running would draw this new path at its own progress.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();

                drawPathFrame(canvas, progress, false);

                if (mainBitmap != null) {
                    setImageBitmap(mainBitmap);
                }
            }
        });

        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration((long) (stepDuration * durationScale));
        animator.start();

        // Drops a still-pending step so that only one chain of steps runs.
        if (animHandler != null && stepRunnable != null) {
            animHandler.removeCallbacks(stepRunnable);
            animHandler = null;
            stepRunnable = null;
        }

        // new Handler() binds to the calling thread's looper, so this must run on a looper thread
        // such as the main thread.
        animHandler = new Handler();
        stepRunnable = new Runnable() {
            @Override
            public void run() {
                // Advances to the next target path; after the last one the pass ends. With
                // remainingLoops 3 the pass plays three times: 3 becomes 2, then 1, with a restart
                // each time, and at 1 the count is set back to 3 and the chain stops.
                if (animIndex + 1 < targetPaths.size()) {
                    animIndex++;
                    animateStroke();
                } else {
                    durationScale = 1f;
                    animIndex = 0;

                    if (remainingLoops > 1) {
                        remainingLoops--;
                        // reset rebuilds the bitmaps and redraws the mode's base image before the
                        // next pass starts from index 0.
                        reset();
                        resumeAnimation();
                    } else {
                        remainingLoops = 3;
                    }
                }
            }
        };

        // The next step fires after the same scaled duration as the animation, that is when this
        // stroke has finished.
        animHandler.postDelayed(stepRunnable, (long) (stepDuration * durationScale));
    }

    /**
     * Stops any animation and pending step, recreates all bitmaps and paints through init, and
     * redraws by mode. animIndex ends at 0, which drawSequence needs before it draws.
     */
    public void reset() {
        if (animator != null && animator.isRunning()) {
            animIndex = 1000;
            animator.cancel();
        }

        animator = null;
        animIndex = 0;
        if (animHandler != null && stepRunnable != null) {
            animHandler.removeCallbacks(stepRunnable);
        }

        init();
        drawByMode();
    }

    /**
     * Creates the touch path and the three stroke paints; green and red copy every setting of the
     * primary paint and change only the color.
     */
    public final void initPaints() {
        touchPath = new Path();

        primaryPaint = new Paint();
        primaryPaint.setColor(darkColor);
        primaryPaint.setAntiAlias(true);
        primaryPaint.setStrokeWidth(strokeWidth);
        primaryPaint.setStyle(Paint.Style.STROKE);
        primaryPaint.setStrokeJoin(Paint.Join.ROUND);
        primaryPaint.setStrokeCap(Paint.Cap.ROUND);

        greenPaint = new Paint(primaryPaint);
        greenPaint.setColor(greenColor);

        redPaint = new Paint(primaryPaint);
        redPaint.setColor(redColor);
    }

    /**
     * Draws the base image for the current mode; an unknown mode draws nothing.
     */
    public void drawByMode() {
        switch (mode) {
            case MODE_PATHS:
                drawStaticPaths();
                break;
            case MODE_SEQUENCE:
                drawSequence();
                break;
            case MODE_COMPOSITE:
                drawOverlayPaths();
                break;
            case MODE_TARGET_PREVIEW:
                drawDashedTargets();
                break;
            case MODE_OVERLAY:
                drawDashedOnly();
                break;
            default:
                break;
        }
    }

    // Joins all target paths into one and draws it in the fade color.
    public final void drawCombinedPaths() {
        if (targetPaths == null || mainBitmap == null) return;

        Canvas canvas = new Canvas(mainBitmap);
        PathStyle mergedStyle = new PathStyle();

        for (int i = 0; i < targetPaths.size(); i++) {
            mergedStyle.setStyle(Paint.Style.STROKE);
            mergedStyle.setColor(fadeColor);
            mergedStyle.setStrokeWidth(strokeWidth);
            // Concatenating the path data strings yields one path string, which is converted,
            // measured and drawn once.
            mergedStyle.pathData += targetPaths.get(i).pathData;
        }

        applyStyle(mergedStyle);
        measurePath(mergedStyle);
        // Drawn at full progress. measurePath keeps the longest contour's length, so the
        // on-interval is at least as long as any contour.
        drawPathFrame(canvas, 1f, false);

        setImageBitmap(mainBitmap);
    }

    public final void drawSequence() {
        // Draws only while animIndex is 0, that is before a pass starts or after reset.
        if (currentPaths == null || mainBitmap == null || animIndex != 0) return;

        Canvas canvas = new Canvas(mainBitmap);
        drawPathsAndShow(currentPaths, mainBitmap);

        for (int i = 0; i < currentPaths.size(); i++) {
            applyStyle(currentPaths.get(i));
            measurePath(currentPaths.get(i));
            drawPathFrame(canvas, 1f, false);
        }

        setImageBitmap(mainBitmap);
    }

    /**
     * Starts the stroke animation from the current animIndex, and only in sequence mode.
     */
    public void resumeAnimation() {
        if (mode == MODE_SEQUENCE) {
            animateStroke();
        }
    }

    /**
     * Draws the target paths as wide grey bands with the current paths over them in the light
     * color.
     */
    public final void drawOverlayPaths() {
        if (currentPaths == null || targetPaths == null || mainBitmap == null) return;

        drawPathsOnto(targetPaths, mainBitmap, greyColor, pathOffset);
        setImageBitmap(mainBitmap);
        drawPathsAndShow(currentPaths, mainBitmap);
    }

    /**
     * Draws wide grey target bands with thin light dashed lines along the same paths.
     */
    public final void drawDashedTargets() {
        if (currentPaths == null || targetPaths == null || mainBitmap == null) return;

        drawPathsOnto(targetPaths, mainBitmap, greyColor, pathOffset);
        setImageBitmap(mainBitmap);
        drawDashedPaths(targetPaths, mainBitmap);
    }

    /**
     * Draws only the wide grey target bands.
     */
    public final void drawDashedOnly() {
        if (currentPaths == null || targetPaths == null || mainBitmap == null) return;

        drawPathsOnto(targetPaths, mainBitmap, greyColor, pathOffset);
        setImageBitmap(mainBitmap);
    }

    /**
     * Allocates new bitmaps and canvases on each call and clears touchStarted; it is called from
     * the constructor and from reset. mainBitmap and maskBitmap are 140 columns narrower than the
     * others.
     */
    public final void init() {
        mainBitmap = Bitmap.createBitmap(canvasWidth - 140, canvasHeight, Bitmap.Config.ARGB_4444);
        maskBitmap = Bitmap.createBitmap(canvasWidth - 140, canvasHeight, Bitmap.Config.ARGB_4444);
        leftBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_4444);
        rightBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_4444);

        mainCanvas = new Canvas(mainBitmap);
        leftCanvas = new Canvas(leftBitmap);
        rightCanvas = new Canvas(rightBitmap);

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        initPaints();
        touchStarted = false;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (mode) {
            case MODE_COMPOSITE:
            case MODE_TARGET_PREVIEW:
            case MODE_OVERLAY: {
                // Normalize by view size, then scale to the canvas. Example: on a 630-pixel-wide
                // view, a touch at x 315 becomes 0.5, then 1260 times 0.5 minus 70 gives 560, the
                // middle of the 1120-wide main bitmap.
                float x = event.getX() / viewWidth;
                float y = event.getY() / viewHeight;

                // Map view coordinates onto the drawing bitmaps
                x = canvasWidth * x - 70;
                y = canvasHeight * y;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // onPaintReset fires only on the first touch since init or reset.
                        if (!touchStarted && listenerHolder != null && listenerHolder.listener != null) {
                            listenerHolder.listener.onPaintReset();
                        }

                        touchStarted = true;
                        touchPath.reset();
                        // A zero-length segment drawn with round caps leaves a dot where the
                        // finger lands.
                        touchPath.moveTo(x, y);
                        touchPath.lineTo(x, y);
                        // Each stroke goes onto all three canvases so the green and red copies
                        // match mainBitmap for the later overlay.
                        mainCanvas.drawPath(touchPath, primaryPaint);
                        leftCanvas.drawPath(touchPath, greenPaint);
                        rightCanvas.drawPath(touchPath, redPaint);
                        lastX = x;
                        lastY = y;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // touchPath is not reset between moves, so each event redraws every
                        // segment since touch down plus the new one.
                        touchPath.moveTo(lastX, lastY);
                        touchPath.lineTo(x, y);
                        mainCanvas.drawPath(touchPath, primaryPaint);
                        leftCanvas.drawPath(touchPath, greenPaint);
                        rightCanvas.drawPath(touchPath, redPaint);
                        lastX = x;
                        lastY = y;
                        break;

                    case MotionEvent.ACTION_UP:
                        // The next ACTION_DOWN sets lastX and lastY again before any move reads
                        // them.
                        touchPath.reset();
                        lastX = 0;
                        lastY = 0;
                        break;

                    default:
                        // Other actions are not consumed and skip invalidate.
                        return false;
                }

                invalidate();
                break;
            }

            case MODE_SEQUENCE:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Lifting a finger halves the running animation's duration. The already-posted
                    // next step keeps its earlier delay; later steps use the halved time until the
                    // pass ends.
                    durationScale = 0.5f;
                    if (animator != null) {
                        animator.setDuration((long) (stepDuration * durationScale));
                    }
                }
                break;
        }

        // Every other branch returns true, including modes with no touch handling such as
        // MODE_PATHS.
        return true;
    }

    public void setPaintListener(PaintListener listener) {
        getOrCreateListenerHolder().listener = listener;
    }

    public void setStepDuration(long duration) {
        stepDuration = duration;
    }

    /**
     * The three setters only store the mode and the lists, by reference, and draw nothing. Later
     * draws change the styles inside these lists.
     */
    public void showStaticPaths(List<PathStyle> paths, List<PathStyle> targets) {
        mode = MODE_PATHS;
        currentPaths = paths;
        targetPaths = targets;
    }

    public void startSequence(List<PathStyle> paths, List<PathStyle> targets) {
        mode = MODE_SEQUENCE;
        currentPaths = paths;
        targetPaths = targets;
        // Three passes; setPaths leaves remainingLoops as it was.
        remainingLoops = 3;
    }

    public void setPaths(int drawMode, List<PathStyle> paths, List<PathStyle> targets) {
        mode = drawMode;
        currentPaths = paths;
        targetPaths = targets;
    }

    // Builds the path of the style and keeps the length of its longest contour.
    public final void measurePath(PathStyle style) {
        // A null style keeps the previous currentMeasure.
        if (style == null) return;

        currentMeasure = new PathInfo();
        currentMeasure.path = PathConverter.toPath(style.pathData);

        // forceClosed true measures each contour as closed, which adds its closing segment to the
        // length.
        PathMeasure pathMeasure = new PathMeasure(currentMeasure.path, true);

        // The do-while reads the first contour before nextContour moves on, keeping the maximum of
        // all contour lengths and the starting value of the new PathInfo.
        do {
            currentMeasure.length = Math.max(currentMeasure.length, pathMeasure.getLength());
        } while (pathMeasure.nextContour());
    }

    /**
     * Scores the finger strokes against the targets in the background and reports through the
     * PaintListener. If there has been no touch since init, it reports false at once.
     */
    public void startCompare() {
        if (targetPaths == null || mainBitmap == null) return;

        animIndex = 0;

        // Wide grey target bands are drawn over a bitmap made from mainBitmap, covering every dark
        // stroke pixel that lies on a target. Any dark pixel left shows a stroke outside them.
        Bitmap originalMask = Bitmap.createBitmap(mainBitmap);
        drawPathsOnto(targetPaths, originalMask, greyColor, pathOffset);

        // Scaled to 100 by 100 without filtering, so pixels keep their exact colors for the
        // equality tests in CompareTask.
        Bitmap leftScaled = Bitmap.createScaledBitmap(originalMask, 100, 100, false);

        if (touchStarted) {
            if (compareTask != null) {
                // Only the latest comparison reports, since a cancelled AsyncTask never calls
                // onPostExecute.
                compareTask.cancel(true);
            }

            compareTask = new CompareTask(targetPaths, leftScaled, Bitmap.createScaledBitmap(mainBitmap, 100, 100, false));
            compareTask.setCompareListener(new CompareTask.CompareListener() {
                @Override
                public void onCompared(float[] result) {
                    // Example: 1200 dark among 3000 dark or grey pixels gives 0.4, above 0.3, so
                    // correct. A NaN ratio compares false.
                    boolean isCorrect = result[0] > 0.3f;

                    if (mainBitmap != null) {
                        // The green or red copy of the strokes is laid over mainBitmap, then the
                        // targets are drawn across it in the fade color.
                        mainBitmap = mergeBitmapPair(
                                mainBitmap,
                                isCorrect ? leftBitmap : rightBitmap
                        );

                        drawCombinedPaths();

                        if (listenerHolder != null && listenerHolder.listener != null) {
                            listenerHolder.listener.onPaintResult(isCorrect);
                        }
                    }
                }
            });

            compareTask.execute();
        } else {
            if (listenerHolder != null && listenerHolder.listener != null) {
                listenerHolder.listener.onPaintResult(false);
            }
        }
    }

    /**
     * onPaintReset is called on the first touch after init. onPaintResult is called when a
     * startCompare task completes, or at once with false when nothing was drawn.
     */
    public interface PaintListener {
        void onPaintReset();
        void onPaintResult(boolean isCorrect);
    }

    public static class ListenerHolder {
        public PaintListener listener;
    }

    /**
     * Clears the listener first so no callback follows. It then recycles the four bitmaps, stops
     * the pending step, the task and the animator, and empties the path lists, which are the
     * caller's lists. With mainBitmap null, the draw methods return early through their null
     * checks.
     */
    public void releaseResources() {
        setPaintListener(null);
        if (mainBitmap != null) {
            mainBitmap.recycle();
            mainBitmap = null;
        }
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        if (leftBitmap != null) {
            leftBitmap.recycle();
            leftBitmap = null;
        }
        if (rightBitmap != null) {
            rightBitmap.recycle();
            rightBitmap = null;
        }

        if (animHandler != null && stepRunnable != null) {
            animHandler.removeCallbacks(stepRunnable);
        }

        if (mainCanvas != null) {
            mainCanvas = null;
        }

        if (leftCanvas != null) {
            leftCanvas = null;
        }

        if (rightCanvas != null) {
            rightCanvas = null;
        }

        if (compareTask != null) {
            // Cancel comes first so doInBackground stops at its next check. releaseBitmaps is
            // synchronized with it and waits until it returns before recycling.
            compareTask.cancel(true);
            compareTask.releaseBitmaps();
        }

        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        if (currentPaths != null) {
            currentPaths.clear();
            currentPaths = null;
        }

        if (targetPaths != null) {
            targetPaths.clear();
            targetPaths = null;
        }

        if (listenerHolder != null) {
            listenerHolder = null;
        }

        if (touchPath != null) {
            touchPath = null;
        }
    }

    /**
     * Counts pixels on a background thread and delivers the result on the main thread through
     * onPostExecute.
     */
    public static class CompareTask extends AsyncTask<Integer, Void, float[]> {

        public CompareListenerHolder listenerHolder;
        /**
         * Must equal the view's colors, because pixels are matched by exact value.
         */
        public int greyColor = Color.parseColor("#CCC3CC");
        public int darkColor = Color.parseColor("#564359");
        public List<PathStyle> paths;
        /**
         * fromBitmap is the copy with grey targets drawn over it and toBitmap the scaled
         * mainBitmap. Both are 100 by 100, the size the loops read.
         */
        public Bitmap fromBitmap;
        public Bitmap toBitmap;

        public CompareTask(List<PathStyle> paths, Bitmap fromBitmap, Bitmap toBitmap) {
            this.paths = paths;
            this.fromBitmap = fromBitmap;
            this.toBitmap = toBitmap;
        }

        // Result: share of dark pixels among dark and grey pixels, their total count, and the dark count.
        @Override
        public synchronized float[] doInBackground(Integer... params) {
            // Stays all zero, and so scores as incorrect, whenever a dark pixel shows in
            // fromBitmap.
            float[] output = new float[3];

            // Stays true only if no dark pixel is found in fromBitmap.
            boolean emptyCheck = true;
            // A cancelled task stops reading, since releaseBitmaps may recycle the bitmaps.
            for (int x = 0; x < 100 && !isCancelled(); x++) {
                for (int y = 0; y < 100; y++) {
                    if (fromBitmap.getPixel(x, y) == darkColor) {
                        emptyCheck = false;
                        break;
                    }
                }
                if (!emptyCheck) break;
            }

            // Counts only when every stroke lay under the grey targets.
            if (emptyCheck) {
                float darkCount = 0;
                float differentPixelCount = 0;

                for (int x = 0; x < 100 && !isCancelled(); x++) {
                    for (int y = 0; y < 100; y++) {
                        int targetPixel = toBitmap.getPixel(x, y);
                        if (targetPixel == darkColor || targetPixel == greyColor) {
                            differentPixelCount += 1;
                            if (targetPixel == darkColor) {
                                darkCount += 1;
                            }
                        }
                    }
                }

                // If there is no dark or grey pixel, this is 0 / 0, a NaN ratio.
                float ratio = darkCount / differentPixelCount;
                output[0] = ratio;
                output[1] = differentPixelCount;
                output[2] = darkCount;
            }

            return output;
        }

        public synchronized void releaseBitmaps() {
            // paths is the list the view passed in, so clearing it also empties that list for the
            // view.
            if (paths != null) {
                paths.clear();
            }

            if (fromBitmap != null) {
                fromBitmap.recycle();
            }

            if (toBitmap != null) {
                toBitmap.recycle();
            }
        }

        public final CompareListenerHolder getOrCreateListener() {
            return listenerHolder != null ? listenerHolder : (listenerHolder = new CompareListenerHolder());
        }

        @Override
        public void onPostExecute(float[] result) {
            // Runs on the main thread; with no listener set, the result is dropped.
            if (listenerHolder != null && listenerHolder.listener != null) {
                listenerHolder.listener.onCompared(result);
            }
        }

        public void setCompareListener(CompareListener listener) {
            getOrCreateListener().listener = listener;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        public static class CompareListenerHolder {
            public CompareListener listener;
        }

        public interface CompareListener {
            void onCompared(float[] final_score);
        }
    }
}
