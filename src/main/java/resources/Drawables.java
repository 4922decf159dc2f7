/*
 * Exposes the exit dialog icon id in this package.
 */
package resources;

import com.norvotix.japanese.R;

public final class Drawables {
    public static final int exit_dialog_icon = R.drawable.exit_dialog_icon;
}
