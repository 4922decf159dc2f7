package com.norvotix.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.norvotix.japanese.R;

/**
 * The app's base activity; its screens and the views that finish them extend or cast to it.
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
