/*
 * Pairs slide animation ids into a default and a mirrored enter/exit set; the mirrored set swaps
 * the two directions.
 */
package res;

import com.norvotix.japanese.R;

public final class Animators {
    public static final int enterDefault = R.anim.slide_in_right;
    public static final int exitDefault = R.anim.slide_out_left;
    public static final int enterMirrored = R.anim.slide_in_left;
    public static final int exitMirrored = R.anim.slide_out_right;
}
