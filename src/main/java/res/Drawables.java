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
}
