package com.norvotix.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's base activity; its screens and the views that finish them extend or cast to it.
 */
public class BaseActivity extends AppCompatActivity {
}
