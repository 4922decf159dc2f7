package com.norvotix.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.norvotix.japanese.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.SettingsStore;

import data.ProgressRepository;
import review.ReviewManager;

/**
 * The app's base activity; its screens and the views that finish them extend or cast to it. It
 * keeps the main screen's tab and pause state and answers the questions its promos ask.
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

    /**
     * The current bottom tab's menu id, -1 for none.
     */
    public int selectedTab = -1;
    public boolean isPaused;
    public boolean pendingRefresh;
    public boolean needsLanguageReload;
    public boolean suppressPromo;
    public long sessionStart;
    public int activityType;

    public void setActivityType(int type) {
        activityType = type;
    }

    /**
     * The toolbar is laid out in the screen's layout; there is nothing to build in code.
     */
    public void setupToolbar() {
    }

    /**
     * The toolbar shows no per-tab content, so there is nothing to refresh.
     */
    public void updateToolbar() {
    }

    /**
     * The screen listens only on the EventBus, so there are no broadcast receivers to register.
     */
    public void registerReceivers() {
    }

    /**
     * The number of unseen notices in the bag.
     */
    public int getCartCount() {
        return SettingsStore.getCartCount(this);
    }

    /**
     * Records an analytics event; with no analytics service it goes to the device log.
     */
    public void logEvent(Bundle bundle) {
        Log.i("Analytics", String.valueOf(bundle));
    }

    public boolean isDialogVisible() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while the payment warning or the offer banner is on screen.
     */
    public boolean isBannerVisible() {
        View warning = findViewById(R.id.warningTop_cl);
        View offer = findViewById(R.id.container);
        return (warning != null && warning.getVisibility() == View.VISIBLE) || (offer != null && offer.getVisibility() == View.VISIBLE);
    }

    public boolean isMenuOpen() {
        return getSupportFragmentManager().findFragmentByTag("menu_without_menu") != null;
    }

    /**
     * Ads are for users without premium for the current course.
     */
    public boolean shouldShowAds() {
        return !ProgressRepository.getInstance(this).hasPremium(AppUtils.getLanguageId(this));
    }

    /**
     * There is no ad network here, so there are no ads to load.
     */
    public void loadAds() {
    }

    public void requestReview() {
        new ReviewManager().showReviewFlow(this);
    }

    /**
     * Back from a game: nothing to do in the base; the main screen shows its promos.
     */
    public void onReturnFromGame() {
    }

    /**
     * Asks the store which subscriptions the user holds.
     */
    public void checkSubscription() {
        BillingManager.getInstance(this).queryPurchases(1);
    }

    /**
     * There is no store here to ask for a newer version.
     */
    public void checkUpdates() {
    }

    /**
     * Every bottom-bar item shows its label.
     */
    public void setupNavigationItems(BottomNavigationView navigationView) {
        navigationView.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
    }

    /**
     * Opens the challenge game; the main screen does this, other screens have no game to open.
     */
    public void openGameActivity() {
    }
}
