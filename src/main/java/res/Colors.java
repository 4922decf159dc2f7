/*
 * Color resource ids for the system bar, the screen background and the image background.
 */
package res;

import com.norvotix.japanese.R;

public final class Colors {
    public static final int system_bar = R.color.system_bar;
    public static final int screenBackground = R.color.screen_background;
    public static final int image_background = R.color.image_background;
}
