/*
 * Exposes the integer resource ids for image padding and the frame variant.
 */
package res;

import com.norvotix.japanese.R;

public final class Integers {
    public static final int image_padding = R.integer.image_padding;
    public static final int frame_variant = R.integer.frame_variant;
}
