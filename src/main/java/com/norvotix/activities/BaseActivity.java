package com.norvotix.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.norvotix.japanese.R;
import com.norvotix.utils.AppUtils;

/**
 * The app's base activity; its screens and the views that finish them extend or cast to it. It
 * keeps screen logging, the signed-in user, custom (payment) token handling and the
 * first/returning-launch bookkeeping (in the "launch" SharedPreferences).
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Told when a custom token given to {@link #handleCustomToken} has been handled.
     */
    public interface TokenListener {
        void onTokenHandled();
    }

    private TokenListener tokenListener;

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
        int color = appId == 3 ? R.color.system_bar_alt : R.color.system_bar;
        AppUtils.setSystemBarColors(this, color, color);
    }

    // ── Launch bookkeeping ─────────────────────────────────────────────────────

    public void initLaunchScreen() {
        launchPrefs().edit().putLong("launch_screen_time", AppUtils.currentTimeMillis()).apply();
    }

    public void initFirstLaunch(int appId) {
        launchPrefs().edit().putInt("first_launch_app", appId).apply();
    }

    public void initReturningLaunch() {
        launchPrefs().edit().putInt("returning_launches", launchPrefs().getInt("returning_launches", 0) + 1).apply();
    }

    public void claimPromo() {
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

    // ── Start-up screens hosted by the splash screen call these; SplashActivity does the work ──

    public void finishStartup(boolean showClaimPromo) {
    }

    public void openMainActivity() {
    }
}
