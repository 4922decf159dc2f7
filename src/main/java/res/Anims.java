/*
 * Aliases of animation ids, as fades for full screen and as slides. enter_ltr and enterMirrored
 * name the same resource, as do enter_rtl and enterDefault, with the exits paired the same way.
 * Its Default pair equals the Mirrored pair of Animators.
 */
package res;

import com.norvotix.japanese.R;

public final class Anims {
    public static final int enterFullScreen = R.anim.fade_in;
    public static final int exitFullScreen = R.anim.fade_out;
    public static final int enterDefault = R.anim.slide_in_left;
    public static final int exitDefault = R.anim.slide_out_right;
    public static final int enterMirrored = R.anim.slide_in_right;
    public static final int exitMirrored = R.anim.slide_out_left;
    public static final int enter_ltr = R.anim.slide_in_right;
    public static final int exit_ltr = R.anim.slide_out_left;
    public static final int enter_rtl = R.anim.slide_in_left;
    public static final int exit_rtl = R.anim.slide_out_right;
}
