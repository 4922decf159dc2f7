package com.norvotix.activities;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvotix.R;

import helpers.PressEffect;

import notifications.DashboardNotificationFragment;

/**
 * Click handler for the bag icon. It hides the given badge and the bottom bar and opens the
 * notification overlay. Replace keeps at most one such fragment in its container. Nothing happens
 * when manager.isStateSaved() is true.
 */
public class DashboardNoticeClickListener implements PressEffect.ClickListener {
    public final RelativeLayout badge;
    public final MainActivity activity;

    public DashboardNoticeClickListener(MainActivity activity, RelativeLayout badge) {
        this.badge = badge;
        this.activity = activity;
    }

    @Override
    public boolean onClick(View v) {
        FragmentManager manager = activity.getSupportFragmentManager();

        if (!manager.isStateSaved()) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            badge.setVisibility(View.INVISIBLE);
            activity.hideBottomNavigation();
            transaction.replace(R.id.notificationContainer_fl, new DashboardNotificationFragment(), "dashboard_notification_fragment").commit();
        }

        return false;
    }
}
