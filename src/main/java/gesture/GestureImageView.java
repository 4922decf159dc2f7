/*
 * Shows one picture with pinch zoom and drag pan. Touches go to a ScaleGestureDetector and, when
 * no pinch is in progress, to a GestureDetector. Both only change scale and the offsets, and
 * applyMatrix clamps the offsets and turns them into the image matrix. The listener hears every
 * applied position, the position on finger lift, each new scale and the single tap. Call setAppID
 * before setImage, because the picture path is built from appId.
 */
package gesture;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import helpers.ImageLoader;

/**
 * A full-screen lesson picture. It starts centre-cropped (scale 1); a pinch zooms it up to
 * getMaxScale() around the fingers, a drag pans it within its edges, and a single tap closes it.
 */
public class GestureImageView extends ImageView {

    private static final float MAX_SCALE = 3f;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private GestureImageViewListener listener;
    private int appId;
    /**
     * scale is the zoom on top of the centre-crop fit, kept between 1 and MAX_SCALE; the offsets
     * are in px from the view centre.
     */
    private float scale = 1f, offsetX, offsetY;

    public GestureImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The clamp means a pinch past the limits has no further effect; for example,
                // scale 2.8 times factor 1.2 gives 3.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                // The fingers' midpoint, measured from the view centre in the same way as the
                // offsets.
                float focusX = detector.getFocusX() - getWidth() / 2f, focusY = detector.getFocusY() - getHeight() / 2f;
                // The point under the fingers stays where it is.
                offsetX = focusX + (offsetX - focusX) * newScale / scale;
                offsetY = focusY + (offsetY - focusY) * newScale / scale;
                // For example, going from scale 1 to 2 with the focus 100 px right of centre and
                // offset 0 gives offsetX = 100 + (0 - 100) * 2 = -100, so the point 100 px right
                // of centre stays under the fingers.
                scale = newScale;
                if (listener != null)
                    listener.onScaleChanged(scale);
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the old finger position minus the new one, so subtracting it moves
                // the picture with the finger; applyMatrix then clamps the result.
                offsetX -= distanceX;
                offsetY -= distanceY;
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only when the tap is not followed by a second tap, so the first tap of a
                // double tap does not close the view.
                if (listener != null)
                    listener.onClose();
                return true;
            }
        });
    }

    public void setAppID(int appId) {
        this.appId = appId;
    }

    public void setImage(int imageId, int backgroundColor) {
        setBackgroundColor(backgroundColor);
        // loadBitmap can return null; the view then shows no picture and applyMatrix returns
        // without changes.
        setImageBitmap(ImageLoader.loadBitmap(getContext(), appId, imageId));
        applyMatrix();
    }

    public void setGestureImageViewListener(GestureImageViewListener listener) {
        this.listener = listener;
    }

    public float getMaxScale() {
        return MAX_SCALE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event. The gesture detector is skipped while a pinch is in
        // progress, so a pinch does not also pan.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress())
            gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null)
            listener.onPositionSettled(offsetX, offsetY);
        // Always consumes the touch so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so it is recomputed on resize.
        applyMatrix();
    }

    /**
     * Centre-crops the picture, zooms it by scale and shifts it by the offsets, kept so that
     * the picture always covers the view.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        // Without a picture size or before layout there is nothing to fit, so the state is left
        // unchanged.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            return;
        // Centre crop: the larger of the two ratios fills the view. For example, a 500x500 picture
        // in a 1000x500 view gives fit 2 and is drawn at 1000x1000.
        float fit = Math.max(getWidth() / (float) drawable.getIntrinsicWidth(), getHeight() / (float) drawable.getIntrinsicHeight()) * scale;
        float width = drawable.getIntrinsicWidth() * fit, height = drawable.getIntrinsicHeight() * fit;
        float maxX = (width - getWidth()) / 2, maxY = (height - getHeight()) / 2;
        // In that example, maxX is 0 and maxY is 250, so offsetY stays within ±250 and no picture
        // edge moves inside the view.
        offsetX = Math.max(-maxX, Math.min(maxX, offsetX));
        offsetY = Math.max(-maxY, Math.min(maxY, offsetY));
        Matrix matrix = new Matrix();
        matrix.setScale(fit, fit);
        // Translating by -maxX and -maxY centres the scaled picture; with offset 0 the example
        // translates by (0, -250).
        matrix.postTranslate(-maxX + offsetX, -maxY + offsetY);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        if (listener != null)
            listener.onPositionChanged(offsetX, offsetY);
    }
}
