package com.norvotix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import common.GameSettings;
import billing.ProductEntry;

/**
 * The app's stored settings and flags, kept in the "settings" SharedPreferences.
 */
public final class SettingsStore {

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * The purchase flag for a store product id; set only once that product has been bought.
     */
    public static boolean isSubscriptionPurchased(Context context, String productId) {
        return prefs(context).getBoolean("purchased_" + productId, false);
    }

    /**
     * Whether the store offers the product id; set only from the store's product list.
     */
    public static boolean isProductAvailable(Context context, String productId) {
        return prefs(context).getBoolean("available_" + productId, false);
    }

    public static boolean isMediaPlaying(Context context) {
        return prefs(context).getBoolean("media_playing", false);
    }

    public static void setMediaPlaying(Context context, boolean playing) {
        prefs(context).edit().putBoolean("media_playing", playing).apply();
    }

    public static void togglePlayback(Context context) {
        setMediaPlaying(context, !isMediaPlaying(context));
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // Game screens (AbstractActivity, AbcActivity, RulesActivity)

    public static boolean isProgressEventEnabled(Context context) {
        return prefs(context).getBoolean("progress_event", true);
    }

    public static void markGameExited(Context context) {
        prefs(context).edit().putLong("game_exited_at", System.currentTimeMillis()).apply();
    }

    public static boolean isAnimationEnabled(Context context) {
        return prefs(context).getBoolean("animations", true);
    }

    public static int getIntSetting(Context context, int defaultValue, String key) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static int getUserType(Context context) {
        return prefs(context).getInt("user_type", 0);
    }

    /**
     * Hints and bonus hints bought but not yet announced.
     */
    public static int[] getPendingRewards(Context context) {
        return new int[]{prefs(context).getInt("pending_hints", 0), prefs(context).getInt("pending_bonus_hints", 0)};
    }

    public static void clearPendingRewards(Context context) {
        prefs(context).edit().remove("pending_hints").remove("pending_bonus_hints").apply();
    }

    public static OrientationSettings getOrientationSettings(Context context) {
        return new OrientationSettings(prefs(context).getInt("orientation_mode", 0));
    }

    public static GameSettings getGameSettings(Context context, int languageId) {
        return new GameSettings(prefs(context), languageId);
    }

    public static boolean wasMicPermissionAsked(Context context) {
        return prefs(context).getBoolean("mic_permission_asked", false);
    }

    public static void setMicPermissionAsked(Context context) {
        prefs(context).edit().putBoolean("mic_permission_asked", true).apply();
    }

    public static boolean isStreakEnabled(Context context) {
        return prefs(context).getBoolean("streak_enabled", true);
    }

    public static boolean isGoalEnabled(Context context) {
        return prefs(context).getBoolean("goal_enabled", true);
    }

    /**
     * Sets the requested orientation (ActivityInfo.SCREEN_ORIENTATION_*) and the soft input mode.
     */
    public static void applyScreenMode(Activity activity, int orientation, int softInputMode) {
        activity.setRequestedOrientation(orientation);
        activity.getWindow().setSoftInputMode(softInputMode);
    }

    /**
     * Screen rotation setting: mode 1 keeps game screens in the default orientation.
     */
    public static class OrientationSettings {
        private final int mode;

        OrientationSettings(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }
    }

    // Notifications (AlarmReceiver)

    /**
     * An offer item is active while the store offers its code.
     */
    public static boolean isProductActive(Context context, SubscriptionInfo.SubscriptionItem item) {
        return item != null && isProductAvailable(context, item.getCode());
    }

    public static boolean isLifetimeActive(Context context, ProductEntry lifetime) {
        return lifetime != null && isProductAvailable(context, lifetime.getSku());
    }

    public static void setLastExpiredDate(Context context, String dayKey) {
        prefs(context).edit().putString("last_expired_date", dayKey).apply();
    }

    /**
     * A per-course counter, 0 until set ("rs" 1 turns reminders on, "go" is the daily goal level).
     */
    public static int getCounter(Context context, int courseId, String key) {
        return prefs(context).getInt(key + "_" + courseId, 0);
    }

    /**
     * Days of the subscription period already used.
     */
    public static int getSubscriptionBase(Context context) {
        return prefs(context).getInt("subscription_base", 0);
    }

    /**
     * When the user started the course, in ms; 0 until set.
     */
    public static long getStartMillis(Context context) {
        return prefs(context).getLong("start_millis", 0);
    }

    /**
     * The user's switch for a notification type; on until turned off.
     */
    public static boolean isReminderEnabled(Context context, String type) {
        return prefs(context).getBoolean("notify_" + type, true);
    }

    // ImageViewer

    /**
     * Whether favourites stay available in limited mode; off until set.
     */
    public static boolean isFavoritesEnabled(Context context) {
        return prefs(context).getBoolean("favorites_enabled", false);
    }

    // Main screen (MainActivity)

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void clearFlag(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static void setAppStarted(Context context, boolean value) {
        prefs(context).edit().putBoolean("app_started", value).apply();
    }

    public static void incrementLaunchCount(Context context) {
        prefs(context).edit().putInt("launch_count", prefs(context).getInt("launch_count", 0) + 1).apply();
    }

    /**
     * Stores when this session ended.
     */
    public static void saveSessionTime(Context context) {
        prefs(context).edit().putLong("session_time", System.currentTimeMillis()).apply();
    }

    public static void setWarningDismissedAt(Context context, long time) {
        prefs(context).edit().putLong("warning_dismissed_at", time).apply();
    }

    public static void setWarningBannerShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("warning_banner_shown", shown).apply();
    }

    public static boolean isPaymentWarningDisabled(Context context) {
        return prefs(context).getBoolean("payment_warning_disabled", false);
    }

    public static boolean isToolsBadgeDismissed(Context context) {
        return prefs(context).getBoolean("tools_badge_dismissed", false);
    }

    /**
     * Whether a game of the type starts after an interstitial; off until set.
     */
    public static boolean shouldShowInterstitial(Context context, int type) {
        return prefs(context).getBoolean("interstitial_" + type, false);
    }

    public static void setMenuScroll(Context context, int scroll) {
        prefs(context).edit().putInt("menu_scroll", scroll).apply();
    }

    /**
     * The last day of the active offer (a day number, see AppUtils.getCurrentDay), -1 for none.
     */
    public static int getOfferDay(Context context) {
        return prefs(context).getInt("offer_day", -1);
    }

    /**
     * Games played of a kind (1 and 2 are the two game kinds).
     */
    public static int getGameCount(Context context, int kind) {
        return prefs(context).getInt("game_count_" + kind, 0);
    }

    public static void setReviewAsked(Context context, boolean asked) {
        prefs(context).edit().putBoolean("review_asked", asked).apply();
    }

    /**
     * A review is due when one was requested and not asked for yet.
     */
    public static boolean shouldShowReview(Context context) {
        return prefs(context).getBoolean("review_requested", false) && !prefs(context).getBoolean("review_asked", false);
    }

    /**
     * Where the satisfaction survey was opened from.
     */
    public static String getReviewSource(Context context) {
        return prefs(context).getString("review_source", "");
    }

    public static boolean isFeedbackEnabled(Context context) {
        return prefs(context).getBoolean("feedback_enabled", false);
    }

    public static boolean isFeedbackShown(Context context) {
        return prefs(context).getBoolean("feedback_shown", false);
    }

    public static void setFeedbackShown(Context context) {
        prefs(context).edit().putBoolean("feedback_shown", true).apply();
    }

    /**
     * The number of unseen notices in the bag.
     */
    public static int getCartCount(Context context) {
        return prefs(context).getInt("cart_count", 0);
    }
}
