/*
 * Positions arrive after each clamp and on finger lift, scale stays between 1 and getMaxScale(),
 * and onClose follows a single tap.
 */
package gesture;

/**
 * Hears a GestureImageView's pans and zooms. Offsets are the picture centre's distance from the
 * view centre, in px.
 */
public interface GestureImageViewListener {
    void onPositionChanged(float leftOffset, float topOffset);

    void onPositionSettled(float leftOffset, float topOffset);

    void onClose();

    void onScaleChanged(float scaleFactor);
}
