/*
 * Forwards a press on the favorite-search icon to MainActivity.openFavoriteSearch and returns
 * false, as the other PressEffect listeners here do.
 */
package com.norvotix.activities;

import android.view.View;

import helpers.PressEffect;

public class FavoriteSearchClickListener implements PressEffect.ClickListener {
    public final MainActivity activity;

    public FavoriteSearchClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClick(View v) {
        activity.openFavoriteSearch();

        return false;
    }
}
