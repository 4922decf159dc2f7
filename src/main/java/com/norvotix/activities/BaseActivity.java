/*
 * Gives the app's activities shared state and small helpers: public fields that screens set and
 * read directly, checks of what is on screen (dialogs, banners, the menu), and empty hooks for
 * subclasses to override. Analytics events and screen views go only to the device log, under the
 * tag Analytics. Launch bookkeeping writes one key per call with apply, which saves in the
 * background while later reads in the same process already see the value. updateToolbar casts this
 * activity to MainActivity once it finds the flag view, so only a MainActivity layout may contain
 * dashboardAppbarFlag_iv.
 */
package com.norvotix.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.norvotix.japanese.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.SettingsStore;

import data.ProgressRepository;
import review.ReviewManager;

/**
 * The app's base activity; its screens and the views that finish them extend or cast to it. It
 * keeps the main screen's tab and pause state and answers the questions its promos ask; it keeps
 * screen logging, the signed-in user, custom (payment) token handling and the
 * first/returning-launch bookkeeping (in the "launch" SharedPreferences).
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Sets the requested screen orientation (an ActivityInfo.SCREEN_ORIENTATION_* value).
     */
    public void applyScreenMode(int orientation) {
        // Changing the orientation may recreate the activity, as any configuration change can.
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
    /**
     * This class and its lifecycle never change these flags; screens set and read them, and
     * sessionStart stays 0 until one does.
     */
    public boolean isPaused;
    public boolean pendingRefresh;
    public boolean needsLanguageReload;
    public boolean suppressPromo;
    public long sessionStart;
    /**
     * Set either directly or through setActivityType; it is 0 until then.
     */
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
     * Once no course list is open, gives the main screen's flag button its flag and the bag its
     * icon and tap back (openCoursesList marks the flag, disableCartClick disables the bag).
     */
    public void updateToolbar() {
        ImageView flag = findViewById(R.id.dashboardAppbarFlag_iv);
        // Both course-list tags must be absent; while either fragment is in the manager, the
        // toolbar is left as that screen set it.
        if (flag != null && getSupportFragmentManager().findFragmentByTag("courses_all_list_fragment") == null
                && getSupportFragmentManager().findFragmentByTag("courses_main_fragment") == null) {
            // Clears the mark set by openCoursesList before the flag is redrawn.
            flag.setTag(null);
            // The drawable is found by name, so course 5 needs a drawable called flag_5.
            flag.setImageResource(AppUtils.getDrawableId(this, "flag_" + AppUtils.getLanguageId(this)));
            ((ImageView) findViewById(R.id.bagIcon_iv)).setImageResource(R.drawable.ic_bag);
            ((MainActivity) this).updateCartBadge();
        }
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
        // Read from SettingsStore on every call; nothing is cached here.
        return SettingsStore.getCartCount(this);
    }

    /**
     * Records an analytics event; with no analytics service it goes to the device log.
     */
    public void logEvent(Bundle bundle) {
        // A null bundle is logged as the text null.
        Log.i("Analytics", String.valueOf(bundle));
    }

    public boolean isDialogVisible() {
        // Only dialog fragments whose dialog exists and is showing count; one that is added but
        // dismissed or not yet shown does not count, and child fragment managers are not searched.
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
        // A screen whose layout lacks either view counts as not showing that banner.
        View warning = findViewById(R.id.warningTop_cl);
        View offer = findViewById(R.id.container);
        return (warning != null && warning.getVisibility() == View.VISIBLE) || (offer != null && offer.getVisibility() == View.VISIBLE);
    }

    public boolean isMenuOpen() {
        // The menu counts as open while a fragment with this tag is in the manager, whether or not
        // it is visible.
        return getSupportFragmentManager().findFragmentByTag("menu_without_menu") != null;
    }

    /**
     * Ads are for users without premium for the current course.
     */
    public boolean shouldShowAds() {
        // Premium is checked for the current course only, so premium in another language still
        // leaves ads on.
        return !ProgressRepository.getInstance(this).hasPremium(AppUtils.getLanguageId(this));
    }

    /**
     * There is no ad network here, so there are no ads to load.
     */
    public void loadAds() {
    }

    public void requestReview() {
        // Uses a fresh ReviewManager for each request, so nothing is kept here between requests.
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
     * Every bottom-bar item shows its title in its own cellTitle_tv under the icon (the bar's
     * labels are hidden), which the screen styles for the selected item.
     */
    public void setupNavigationItems(BottomNavigationView navigationView) {
        // Hiding the bar's own labels stops each title from showing twice.
        navigationView.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_UNLABELED);
        // Call this once per bar, because every call adds one more title view to each item.
        for (int i = 0; i < navigationView.getMenu().size(); i++) {
            // findViewById with the item id finds the item's view, because the bar gives each item
            // view its menu item's id; the cast requires that view to be a ViewGroup.
            MenuItem item = navigationView.getMenu().getItem(i);
            TextView title = new TextView(this);
            // Every added title shares this id, so look each one up inside its own item view, not
            // from the activity.
            title.setId(R.id.cellTitle_tv);
            title.setText(item.getTitle());
            // Set in sp, so the size follows the user's font size setting.
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            ((ViewGroup) navigationView.findViewById(item.getItemId())).addView(title,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
    }

    /**
     * Told when a custom token given to {@link #handleCustomToken} has been handled.
     */
    public interface TokenListener {
        void onTokenHandled();
    }

    /**
     * Only one listener is kept at a time: setting another replaces it, and setting null stops the
     * callback.
     */
    private TokenListener tokenListener;

    /**
     * Called on each use; the system caches preferences by name, so repeated calls return the same
     * object.
     */
    private SharedPreferences launchPrefs() {
        return getSharedPreferences("launch", Context.MODE_PRIVATE);
    }

    public void logScreen(String screenName) {
        Log.i("Analytics", "screen_view " + screenName);
    }

    /**
     * The signed-in user, or null.
     */
    public FirebaseUser getCurrentUser() {
        // isLoggedIn asks AppUtils instead, so the two checks are separate.
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    public boolean isLoggedIn() {
        return AppUtils.isSignedIn(this);
    }

    public void setTokenListener(TokenListener listener) {
        tokenListener = listener;
    }

    /**
     * Redeems a custom token from a web purchase link. With no account service here the token
     * cannot be redeemed; the listener is told it is handled, on the main thread.
     */
    public void handleCustomToken(String token) {
        // Runs at once if already on the main thread and is posted otherwise; the listener is read
        // when the runnable runs.
        runOnUiThread(() -> {
            if (tokenListener != null) {
                tokenListener.onTokenHandled();
            }
        });
    }

    /**
     * Colours the system bars for the given app of the family (3 has its own colour).
     */
    public void applyAppStyle(int appId) {
        // The status bar and the navigation bar get the same colour.
        int color = appId == 3 ? R.color.system_bar_alt : R.color.system_bar;
        AppUtils.setSystemBarColors(this, color, color);
    }

    // ── Launch bookkeeping ─────────────────────────────────────────────────────

    public void initLaunchScreen() {
        // Overwritten on each call with AppUtils' current time in milliseconds.
        launchPrefs().edit().putLong("launch_screen_time", AppUtils.currentTimeMillis()).apply();
    }

    public void initFirstLaunch(int appId) {
        // Overwritten on each call, so the last app id given is the one kept.
        launchPrefs().edit().putInt("first_launch_app", appId).apply();
    }

    public void initReturningLaunch() {
        // Reads the count and writes it plus one as two separate steps; the first call stores 1.
        launchPrefs().edit().putInt("returning_launches", launchPrefs().getInt("returning_launches", 0) + 1).apply();
    }

    public void claimPromo() {
        // These flags are only ever set to true; nothing here clears them.
        launchPrefs().edit().putBoolean("promo_claimed", true).apply();
    }

    public void onFirstLaunchReady() {
        launchPrefs().edit().putBoolean("first_launch_ready", true).apply();
    }

    public void onStartupComplete() {
        launchPrefs().edit().putBoolean("startup_complete", true).apply();
    }

    public void finishFirstLaunch() {
        launchPrefs().edit().putBoolean("first_launch_done", true).apply();
    }
}
