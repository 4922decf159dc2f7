/*
 * Drawable resource ids used by the game screens. They cover progress themes 2 to 6 and a default,
 * the bee and flower icons, the exit dialog icon, image frames, the fullscreen and favorite icons,
 * and the image shadow and overlay.
 */
package res;

import com.norvotix.japanese.R;

public final class Drawables {
    public static final int progressTheme2 = R.drawable.progress_theme2;
    public static final int progressTheme3 = R.drawable.progress_theme3;
    public static final int progressTheme4 = R.drawable.progress_theme4;
    public static final int progressTheme5 = R.drawable.progress_theme5;
    public static final int progressTheme6 = R.drawable.progress_theme6;
    public static final int progressDefault = R.drawable.progress_default;
    public static final int iconBee = R.drawable.icon_bee;
    public static final int iconFlower = R.drawable.icon_flower;
    public static final int exit_dialog_icon = R.drawable.exit_dialog_icon;
    /**
     * Frames come in default, rounded and alternate forms, as plain types 2 to 4, and as types 2
     * to 4 that each have a landscape variant.
     */
    public static final int frame_default = R.drawable.frame_default;
    public static final int frame_rounded = R.drawable.frame_rounded;
    public static final int frame_alternate = R.drawable.frame_alternate;
    public static final int frame_plain_type2 = R.drawable.frame_plain_type2;
    public static final int frame_plain_type3 = R.drawable.frame_plain_type3;
    public static final int frame_plain_type4 = R.drawable.frame_plain_type4;
    public static final int frame_type2 = R.drawable.frame_type2;
    public static final int frame_type3 = R.drawable.frame_type3;
    public static final int frame_type4 = R.drawable.frame_type4;
    public static final int frame_type2_landscape = R.drawable.frame_type2_landscape;
    public static final int frame_type3_landscape = R.drawable.frame_type3_landscape;
    public static final int frame_type4_landscape = R.drawable.frame_type4_landscape;
    /**
     * Each toggle state has its own id: fullscreen open and close, favorite on and off.
     */
    public static final int ic_fullscreen_open = R.drawable.ic_fullscreen_open;
    public static final int ic_fullscreen_close = R.drawable.ic_fullscreen_close;
    public static final int ic_favorite_on = R.drawable.ic_favorite_on;
    public static final int ic_favorite_off = R.drawable.ic_favorite_off;
    public static final int image_shadow = R.drawable.image_shadow;
    public static final int image_overlay = R.drawable.image_overlay;
}
