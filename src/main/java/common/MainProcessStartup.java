/*
 * All the work runs in the constructor, so creating the object applies the night mode read through
 * AppUtils.
 */
package common;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.norvotix.utils.AppUtils;

/**
 * Start-up of the main process only: applies the stored day/night mode before any screen opens.
 */
public class MainProcessStartup {

    public MainProcessStartup(Application application) {
        AppCompatDelegate.setDefaultNightMode(AppUtils.getThemeMode(application));
    }
}
