package com.norvotix.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.norvotix.japanese.R;

/**
 * Base of the app's activities.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Sets the requested screen orientation (an ActivityInfo.SCREEN_ORIENTATION_* value).
     */
    public void applyScreenMode(int orientation) {
        setRequestedOrientation(orientation);
    }

    /**
     * Theme for the app's dialogs.
     */
    public int getDialogStyle() {
        return R.style.GameDialog;
    }
}
