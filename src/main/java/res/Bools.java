/*
 * Exposes the fullscreen_mode boolean resource id for use outside R.
 */
package res;

import com.norvotix.japanese.R;

public final class Bools {
    public static final int fullscreen_mode = R.bool.fullscreen_mode;
}
