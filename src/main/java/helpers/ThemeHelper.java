/*
 * Sets the app-wide day/night mode, or recreates the activity when that mode is already set.
 */
package helpers;

import android.app.Activity;

import androidx.appcompat.app.AppCompatDelegate;

public class ThemeHelper {

    /**
     * Applies a day/night mode (AppCompatDelegate.MODE_NIGHT_...) and recreates the screen with it.
     */
    public static void applyThemeMode(Activity activity, int mode) {
        // setDefaultNightMode makes AppCompat recreate its running activities itself, so an
        // explicit recreate is needed only when the mode does not change.
        if (AppCompatDelegate.getDefaultNightMode() == mode) {
            activity.recreate();
        } else {
            AppCompatDelegate.setDefaultNightMode(mode);
        }
    }
}
