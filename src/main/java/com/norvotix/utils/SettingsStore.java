/*
 * Static accessors for one private SharedPreferences file named settings. Every getter reads with
 * a fixed default, and every setter writes with apply, so the value is visible in memory at once
 * and saved in the background. Some keys join a prefix to a product id, course id, type or key.
 * For example, BillingManager writes purchased_ plus a product id, and isSubscriptionPurchased
 * reads it. Key strings are repeated between getters and setters, so changing one side alone makes
 * the getter fall back to its default.
 */
package com.norvotix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;

import java.util.Locale;

import billing.ProductEntry;
import common.GameSettings;
import config.AppConfig;

/**
 * The app's stored settings and flags, kept in the "settings" SharedPreferences.
 */
public final class SettingsStore {

    /**
     * Package-private so BillingManager and LaunchManager in the same package can write to the
     * same file; each call fetches the preferences by name.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * The purchase flag for a store product id; set only once that product has been bought.
     */
    public static boolean isSubscriptionPurchased(Context context, String productId) {
        // For a product id p this reads purchased_p, which only BillingManager.record writes and
        // always as true.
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
        // Reads then writes the flag; from the default false, the first call stores true and the
        // second stores false again.
        setMediaPlaying(context, !isMediaPlaying(context));
    }

    public static void openUrl(Context context, String url) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the viewer; if no app handles
        // the link, startActivity throws.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // Game screens (AbstractActivity, AbcActivity, RulesActivity)

    public static boolean isProgressEventEnabled(Context context) {
        // Defaults to true, so the event stays on until the key is written as false.
        return prefs(context).getBoolean("progress_event", true);
    }

    public static void markGameExited(Context context) {
        // Stores wall-clock milliseconds, so a later comparison depends on the device clock.
        prefs(context).edit().putLong("game_exited_at", System.currentTimeMillis()).apply();
    }

    public static boolean isAnimationEnabled(Context context) {
        return prefs(context).getBoolean("animations", true);
    }

    public static int getIntSetting(Context context, int defaultValue, String key) {
        // Unlike most methods here, the default comes before the key; a missing key returns
        // defaultValue.
        return prefs(context).getInt(key, defaultValue);
    }

    public static int getUserType(Context context) {
        return prefs(context).getInt("user_type", 0);
    }

    /**
     * Hints and bonus hints bought but not yet announced.
     */
    public static int[] getPendingRewards(Context context) {
        // Index 0 is hints and index 1 is bonus hints; each is 0 when missing.
        return new int[]{prefs(context).getInt("pending_hints", 0), prefs(context).getInt("pending_bonus_hints", 0)};
    }

    public static void clearPendingRewards(Context context) {
        // Both keys are removed in one edit, so they are cleared together.
        prefs(context).edit().remove("pending_hints").remove("pending_bonus_hints").apply();
    }

    public static OrientationSettings getOrientationSettings(Context context) {
        // Mode 0 is returned when nothing is stored.
        return new OrientationSettings(prefs(context).getInt("orientation_mode", 0));
    }

    public static GameSettings getGameSettings(Context context, int languageId) {
        // GameSettings is given the preferences object itself, so it reads the same file directly.
        return new GameSettings(prefs(context), languageId);
    }

    public static boolean wasMicPermissionAsked(Context context) {
        return prefs(context).getBoolean("mic_permission_asked", false);
    }

    public static void setMicPermissionAsked(Context context) {
        // Only ever writes true; no method here clears it.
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
        // Orientation is applied before the soft input mode, both on the activity's current
        // window.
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
        // A null item returns false without reading the preferences.
        return item != null && isProductAvailable(context, item.getCode());
    }

    public static boolean isLifetimeActive(Context context, ProductEntry lifetime) {
        // A null entry returns false; otherwise the product's sku picks the available_ key.
        return lifetime != null && isProductAvailable(context, lifetime.getSku());
    }

    public static void setLastExpiredDate(Context context, String dayKey) {
        prefs(context).edit().putString("last_expired_date", dayKey).apply();
    }

    /**
     * A per-course counter, 0 until set ("rs" 1 turns reminders on, "go" is the daily goal level).
     */
    public static int getCounter(Context context, int courseId, String key) {
        // getCounter(ctx, 5, "rs") reads rs_5; initCounters gives the current course's rs key the
        // value 1.
        return prefs(context).getInt(key + "_" + courseId, 0);
    }

    /**
     * Days of the subscription period already used.
     */
    public static int getSubscriptionBase(Context context) {
        // 0 when never stored.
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
        // A type t reads notify_t; defaulting to true means a missing key counts as on.
        return prefs(context).getBoolean("notify_" + type, true);
    }

    // ── Start-up (SplashActivity, Application) ──────────────────────────────────

    /**
     * Whether crash reports are sent; on unless the user turned them off.
     */
    public static boolean getCrashEnabled(Context context) {
        return prefs(context).getBoolean("crash_enabled", true);
    }

    public static AppConfig getConfig(Context context) {
        // AppConfig is built over the same preferences object.
        return new AppConfig(prefs(context));
    }

    /**
     * Applies the stored app language, if one was chosen, to the context's resources.
     */
    public static void applyLocale(Context context) {
        // An empty string means no language was chosen, and the system locale stays in place.
        String tag = prefs(context).getString("locale", "");
        if (!tag.isEmpty()) {
            Resources resources = context.getResources();
            // Copies the configuration so the live one is not changed before updateConfiguration
            // applies it.
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(Locale.forLanguageTag(tag));
            // Affects resources read through this context from now on.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * True until the first start-up has run (see setAppStarted).
     */
    public static boolean isFirstLaunch(Context context) {
        // Inverts app_started, so the answer stays true until setAppStarted(context, true) runs.
        return !prefs(context).getBoolean("app_started", false);
    }

    public static void initReturningUser(Context context) {
        prefs(context).edit().putBoolean("returning_user", true).apply();
    }

    /**
     * Writes the default settings that are not stored yet.
     */
    public static void initSettings(Context context) {
        // The contains check keeps a user's stored false from being replaced by the default true.
        if (!prefs(context).contains("high_quality_media")) {
            prefs(context).edit().putBoolean("high_quality_media", true).apply();
        }
    }

    /**
     * Gives the launch count and the current course's counters their defaults: reminders ("rs")
     * start on.
     */
    public static void initCounters(Context context) {
        if (!prefs(context).contains("launch_count")) {
            prefs(context).edit().putInt("launch_count", 0).apply();
        }
        // The key depends on the current course id, so each course gets the default 1 once, the
        // first time it is current.
        String reminders = "rs_" + AppUtils.getLanguageId(context);
        if (!prefs(context).contains(reminders)) {
            prefs(context).edit().putInt(reminders, 1).apply();
        }
    }

    public static void incrementLaunchCount(Context context) {
        // Read, add one, write: from a missing key the first call stores 1.
        prefs(context).edit().putInt("launch_count", prefs(context).getInt("launch_count", 0) + 1).apply();
    }

    /**
     * Stores the installed version name and the time of this launch's install record.
     */
    public static void updateInstallInfo(Context context) {
        try {
            // Any exception, such as a package lookup failure, is swallowed and the earlier
            // saved_version stays.
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            prefs(context).edit().putString("saved_version", version).apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * The version name stored by the last updateInstallInfo, or "" before any.
     */
    public static String getSavedVersion(Context context) {
        // Returns "" when updateInstallInfo never stored a value.
        return prefs(context).getString("saved_version", "");
    }

    public static boolean isChineseSelected(Context context) {
        // True only when the stored int is exactly 1; 0, 2 or a missing key give false.
        return prefs(context).getInt("ch", 0) == 1;
    }

    public static boolean isMemoryChecked(Context context) {
        return prefs(context).getBoolean("memory_checked", false);
    }

    public static void setMemoryChecked(Context context) {
        prefs(context).edit().putBoolean("memory_checked", true).apply();
    }

    /**
     * An offer may be shown when its plan is available and offers were not turned off.
     */
    public static boolean isOfferAllowed(Context context, boolean hasPlan) {
        // When hasPlan is false, the && stops before the preferences are read.
        return hasPlan && prefs(context).getBoolean("offers_allowed", true);
    }

    public static int getOfferValue(Context context, String key) {
        // The key is offer_value_ followed by key, for example offer_value_a; 0 when missing.
        return prefs(context).getInt("offer_value_" + key, 0);
    }

    public static void setOfferValue(Context context, String key, int value) {
        prefs(context).edit().putInt("offer_value_" + key, value).apply();
    }

    /**
     * The link saved by saveOfferUrl, or "" when there is none; reading it consumes it.
     */
    public static String getPendingDeepLink(Context context) {
        // Read then removed, so a second call before any new saveOfferUrl returns "".
        String link = prefs(context).getString("pending_deep_link", "");
        prefs(context).edit().remove("pending_deep_link").apply();
        return link;
    }

    public static void saveOfferUrl(Context context, String url) {
        // Replaces any link saved earlier that was not yet read.
        prefs(context).edit().putString("pending_deep_link", url).apply();
    }

    public static void markOpenedFromLink(Context context) {
        prefs(context).edit().putBoolean("opened_from_link", true).apply();
    }

    public static void setOnboardingParam(Context context, String key, int value) {
        // setOnboardingParam(ctx, "state", v) writes onboarding_state, the same key as
        // setOnboardingState, because both use the onboarding_ prefix.
        prefs(context).edit().putInt("onboarding_" + key, value).apply();
    }

    public static int getOnboardingState(Context context) {
        return prefs(context).getInt("onboarding_state", 0);
    }

    public static void setOnboardingState(Context context, int state) {
        prefs(context).edit().putInt("onboarding_state", state).apply();
    }

    public static int getOnboardingStep(Context context) {
        // onboarding_step has no setter of its own; setOnboardingParam with key step writes it.
        return prefs(context).getInt("onboarding_step", 0);
    }

    public static void setOnboardingApp(Context context, int app) {
        prefs(context).edit().putInt("onboarding_app", app).apply();
    }

    public static int getWhatsNewVersion(Context context) {
        // 0 when no version was stored.
        return prefs(context).getInt("whats_new_version", 0);
    }

    public static void setWhatsNewVersion(Context context, int version) {
        prefs(context).edit().putInt("whats_new_version", version).apply();
    }

    public static void setPreviousVersion(Context context, int version) {
        prefs(context).edit().putInt("previous_version", version).apply();
    }

    /**
     * The database version the stored progress was written with; 0 on a fresh install.
     */
    public static int getLastDbVersion(Context context) {
        return prefs(context).getInt("last_db_version", 0);
    }

    public static String getUserDbName(Context context) {
        // Falls back to the name FEL_User.db when no other name is stored.
        return prefs(context).getString("user_db_name", "FEL_User.db");
    }

    // Bundled database versions: update* stores the version this build ships.
    public static int getCoursesDbVersion(Context context) {
        // Returns 0 until updateCoursesDbVersion has run once.
        return prefs(context).getInt("courses_db_version", 0);
    }

    public static void updateCoursesDbVersion(Context context) {
        // Writes a fixed number rather than a value passed in.
        prefs(context).edit().putInt("courses_db_version", 16).apply();
    }

    public static int getPhrasesDbVersion(Context context) {
        return prefs(context).getInt("phrases_db_version", 0);
    }

    public static void updatePhrasesDbVersion(Context context) {
        prefs(context).edit().putInt("phrases_db_version", 30).apply();
    }

    public static int getWordsDbVersion(Context context) {
        return prefs(context).getInt("words_db_version", 0);
    }

    public static void updateWordsDbVersion(Context context) {
        prefs(context).edit().putInt("words_db_version", 34).apply();
    }

    public static boolean arePhraseCategoriesSaved(Context context) {
        return prefs(context).getBoolean("phrase_categories_saved", false);
    }

    public static void setPhraseCategoriesSaved(Context context) {
        prefs(context).edit().putBoolean("phrase_categories_saved", true).apply();
    }

    public static boolean areWordCategoriesSaved(Context context) {
        return prefs(context).getBoolean("word_categories_saved", false);
    }

    public static void setWordCategoriesSaved(Context context) {
        prefs(context).edit().putBoolean("word_categories_saved", true).apply();
    }

    /**
     * True until the old alphabet databases have been cleaned up (or found absent on a first launch).
     */
    public static boolean hasOldAlphabetData(Context context) {
        // Inverted: true until setOldDataCleaned writes true.
        return !prefs(context).getBoolean("old_data_cleaned", false);
    }

    public static void setOldDataCleaned(Context context) {
        prefs(context).edit().putBoolean("old_data_cleaned", true).apply();
    }

    public static void setFavoriteId(Context context, String id) {
        prefs(context).edit().putString("favorite_id", id).apply();
    }

    public static void setPendingAction(Context context, String action) {
        prefs(context).edit().putString("pending_action", action).apply();
    }

    public static void setLessonIndex(Context context, int index) {
        prefs(context).edit().putInt("lesson_index", index).apply();
    }

    public static void setSelectedItem(Context context, int item) {
        prefs(context).edit().putInt("selected_item", item).apply();
    }

    public static void setFirstLaunchTime(Context context, long time) {
        prefs(context).edit().putLong("first_launch_time", time).apply();
    }

    public static void setLastLaunchTime(Context context, long time) {
        prefs(context).edit().putLong("last_launch_time", time).apply();
    }

    public static void setFeatureStartTime(Context context, long time) {
        prefs(context).edit().putLong("feature_start_time", time).apply();
    }

    // Per-session state cleared at every start.
    public static void resetSelection(Context context) {
        // Removing the key, rather than writing a value, makes later reads return their default.
        prefs(context).edit().remove("selection").apply();
    }

    public static void resetFilters(Context context) {
        prefs(context).edit().remove("filters").apply();
    }

    public static void clearTemporaryData(Context context) {
        prefs(context).edit().remove("temporary_data").apply();
    }

    public static void clearCachedViews(Context context) {
        prefs(context).edit().remove("cached_views").apply();
    }

    public static void resetCacheFlag(Context context) {
        // Writes false instead of removing, so the key stays present.
        prefs(context).edit().putBoolean("cache_flag", false).apply();
    }

    public static boolean areLanguagesMigrated(Context context) {
        return prefs(context).getBoolean("languages_migrated", false);
    }

    public static void setLanguagesMigrated(Context context, boolean value) {
        prefs(context).edit().putBoolean("languages_migrated", value).apply();
    }

    public static boolean isCoursesDbReady(Context context) {
        // false until setCoursesDbReady(context, true) runs.
        return prefs(context).getBoolean("courses_db_ready", false);
    }

    public static void setCoursesDbReady(Context context, boolean value) {
        prefs(context).edit().putBoolean("courses_db_ready", value).apply();
    }

    public static boolean isPhrasesDbReady(Context context) {
        return prefs(context).getBoolean("phrases_db_ready", false);
    }

    public static void setPhrasesDbReady(Context context, boolean value) {
        prefs(context).edit().putBoolean("phrases_db_ready", value).apply();
    }

    public static boolean isWordsDbReady(Context context) {
        return prefs(context).getBoolean("words_db_ready", false);
    }

    public static void setWordsDbReady(Context context, boolean value) {
        prefs(context).edit().putBoolean("words_db_ready", value).apply();
    }

    public static boolean isTrialReminderScheduled(Context context) {
        return prefs(context).getBoolean("trial_reminder_scheduled", false);
    }

    public static void setTrialReminderScheduled(Context context, boolean value) {
        prefs(context).edit().putBoolean("trial_reminder_scheduled", value).apply();
    }

    public static void setAppStarted(Context context, boolean value) {
        // isFirstLaunch reads this key inverted, so writing true ends the first-launch state.
        prefs(context).edit().putBoolean("app_started", value).apply();
    }

    public static void setHighQualityMedia(Context context, boolean value) {
        // Same key initSettings fills, so false written here survives later initSettings calls.
        prefs(context).edit().putBoolean("high_quality_media", value).apply();
    }

    public static void setLockRotation(Context context, boolean value) {
        prefs(context).edit().putBoolean("lock_rotation", value).apply();
    }

    public static void setOnboardingFromLink(Context context, boolean value) {
        prefs(context).edit().putBoolean("onboarding_from_link", value).apply();
    }

    public static void setPaymentPending(Context context, boolean value) {
        prefs(context).edit().putBoolean("payment_pending", value).apply();
    }

    public static void setRestartRequired(Context context, boolean value) {
        prefs(context).edit().putBoolean("restart_required", value).apply();
    }

    public static void setRestoredInstall(Context context, boolean value) {
        prefs(context).edit().putBoolean("restored_install", value).apply();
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
        // Writes any key into the shared file, so a caller's key can match and overwrite a key
        // used by a named method.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void clearFlag(Context context, String key) {
        // Removes the key, so its getter returns its default again.
        prefs(context).edit().remove(key).apply();
    }

    /**
     * Stores when this session ended.
     */
    public static void saveSessionTime(Context context) {
        // Stores the current wall-clock time in milliseconds.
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
        // Type 2 reads interstitial_2; false when missing.
        return prefs(context).getBoolean("interstitial_" + type, false);
    }

    public static void setMenuScroll(Context context, int scroll) {
        prefs(context).edit().putInt("menu_scroll", scroll).apply();
    }

    /**
     * The last day of the active offer (a day number, see AppUtils.getCurrentDay), -1 for none.
     */
    public static int getOfferDay(Context context) {
        // The default -1 keeps "no offer" apart from day 0.
        return prefs(context).getInt("offer_day", -1);
    }

    /**
     * Games played of a kind (1 and 2 are the two game kinds).
     */
    public static int getGameCount(Context context, int kind) {
        // Kind 1 reads game_count_1; 0 when missing.
        return prefs(context).getInt("game_count_" + kind, 0);
    }

    public static void setReviewAsked(Context context, boolean asked) {
        // Writes the flag that shouldShowReview checks.
        prefs(context).edit().putBoolean("review_asked", asked).apply();
    }

    /**
     * A review is due when one was requested and not asked for yet.
     */
    public static boolean shouldShowReview(Context context) {
        // With review_requested true and review_asked false this is true; after
        // setReviewAsked(context, true) it is false.
        return prefs(context).getBoolean("review_requested", false) && !prefs(context).getBoolean("review_asked", false);
    }

    /**
     * Where the satisfaction survey was opened from.
     */
    public static String getReviewSource(Context context) {
        // "" when no source was stored.
        return prefs(context).getString("review_source", "");
    }

    public static boolean isFeedbackEnabled(Context context) {
        return prefs(context).getBoolean("feedback_enabled", false);
    }

    public static boolean isFeedbackShown(Context context) {
        return prefs(context).getBoolean("feedback_shown", false);
    }

    public static void setFeedbackShown(Context context) {
        // Only ever writes true, so once set the feedback counts as shown.
        prefs(context).edit().putBoolean("feedback_shown", true).apply();
    }

    /**
     * The number of unseen notices in the bag.
     */
    public static int getCartCount(Context context) {
        // 0 when no count was stored.
        return prefs(context).getInt("cart_count", 0);
    }
}
