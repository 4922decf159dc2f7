/*
 * Static helpers that the screens, receivers and services call directly; the class holds no state
 * of its own. Most methods read or write one key of the SettingsStore preferences with a fixed
 * default, so a value that was never stored reads as that default. Others query the course
 * database through DatabaseHelper, unpack an asset into filesDir, turn "yyyy-MM-dd" bounds into
 * date ranges through parseYmd and getRanges, or adjust window insets, flags and system bars. Many
 * derived values rest on getLanguageId, so changing the stored course id changes all of them
 * together.
 */
package com.norvotix.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.auth.FirebaseUser;
import com.norvotix.japanese.R;
import com.norvotix.utils.notifications.AlarmReceiver;

import progress.CourseProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import db.DatabaseHelper;

/**
 * Small helpers shared by the app's screens, receivers and services.
 */
public final class AppUtils {

    /**
     * The signed-in user's id, or "" while nobody is signed in.
     */
    public static String getUserId(Context context) {
        // isSignedIn tests for this empty default, so any non-empty stored id counts as signed in.
        return SettingsStore.prefs(context).getString("user_id", "");
    }

    public static int getLanguageId(Context context) {
        // The same stored value serves as the course id, the notification file id, the current
        // index and the index into language_tags. It reads 0 until it is set.
        return SettingsStore.prefs(context).getInt("course_id", 0);
    }

    public static boolean isPushAllowed(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * True when the app's main process is the foreground process.
     */
    public static boolean isAppInForeground(Context context) {
        return new AlarmReceiver().isAppInForeground(context);
    }

    /**
     * Colours the status and navigation bars with the given colour resources.
     */
    public static void setSystemBarColors(Activity activity, int statusBarColor, int navigationBarColor) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, statusBarColor));
        activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, navigationBarColor));
    }

    /**
     * Pads the view by the system bars' insets, so its content stays clear of them.
     */
    public static void applyInsets(View view) {
        // Setting a listener replaces any earlier one on the view, including one set by
        // applyStatusBarPadding. The insets are returned unconsumed, so child views still receive
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // The view's own padding is overwritten on every inset pass.
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return windowInsets;
        });
    }

    /**
     * One {start, next start} pair per day from start to end, both "yyyy-MM-dd" and included.
     */
    public static List<Date[]> getDayRanges(String startYmd, String endYmd) {
        // Both bounds are included. Start and end on the same day give one pair, start D and end
        // D+2 give three pairs, and an end before the start gives an empty list.
        return getRanges(parseYmd(startYmd), parseYmd(endYmd), Calendar.DATE);
    }

    /**
     * One {start, next start} pair per week from start to end, both "yyyy-MM-dd" and included.
     */
    public static List<Date[]> getWeekRanges(String startYmd, String endYmd) {
        // Adding one WEEK_OF_MONTH moves the cursor by seven days from the start day, not from the
        // locale's first weekday. With end = start + 10 days there are two pairs, and the second
        // one ends at start + 14, past the end.
        return getRanges(parseYmd(startYmd), parseYmd(endYmd), Calendar.WEEK_OF_MONTH);
    }

    /**
     * One {start, next start} pair per month from start to end, both "yyyy-MM-dd" and included.
     */
    public static List<Date[]> getMonthRanges(String startYmd, String endYmd) {
        // Calendar.add clamps the day of month. A start on the 31st moves to the next month's last
        // day, and later steps keep that clamped day.
        return getRanges(parseYmd(startYmd), parseYmd(endYmd), Calendar.MONTH);
    }

    private static Calendar parseYmd(String ymd) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        try {
            // The parsed time is midnight in the default time zone. SimpleDateFormat is lenient by
            // default, so out-of-range fields roll over instead of failing.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(ymd));
        } catch (ParseException e) {
            // The checked exception becomes an unchecked one carrying the rejected text, so
            // callers need no try block.
            throw new IllegalArgumentException(ymd, e);
        }
        return calendar;
    }

    private static List<Date[]> getRanges(Calendar start, Calendar end, int field) {
        List<Date[]> ranges = new ArrayList<>();
        // The cursor is a copy, so stepping it with add leaves the caller's start calendar
        // unchanged.
        Calendar cursor = (Calendar) start.clone();
        // Using !after keeps a cursor exactly equal to the end, so the end day's range is
        // included.
        while (!cursor.after(end)) {
            Date begin = cursor.getTime();
            cursor.add(field, 1);
            // Each pair's second date is the next pair's first date, so consecutive ranges touch
            // with no gap or overlap.
            ranges.add(new Date[]{begin, cursor.getTime()});
        }
        return ranges;
    }

    /**
     * Converts density-independent pixels to screen pixels.
     */
    public static int dpToPx(float dp) {
        // Uses the system display density and needs no context. At density 2.625, 16dp gives 42px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    // Notifications (AlarmReceiver)

    /**
     * The clock the notification checks use when the device clock is off; with no time server
     * here it reads the device clock.
     */
    public static long getServerTimeMillis() {
        return System.currentTimeMillis();
    }

    public static boolean isDeviceTimeEnabled(Context context) {
        return SettingsStore.prefs(context).getBoolean("device_time", true);
    }

    public static boolean isLifetimeProduct(String code) {
        // The code must not be null; the match is on the substring anywhere in the code.
        return code.contains(".lifetime");
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getTodayKey() {
        // Locale.US keeps the digits ASCII in every locale. The date is taken in the device's time
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    // Game screens (AbstractActivity, AbcActivity, RulesActivity)

    /**
     * Fades the text out, swaps it, and fades it back in, over durationMs in total.
     */
    public static void animateTextChange(final TextView view, final String text, final int durationMs) {
        // Each half gets durationMs / 2 with integer division, so 301 ms gives 150 ms out and 150
        // ms in. The text changes in the end action, while the view is fully transparent.
        view.animate().alpha(0f).setDuration(durationMs / 2).withEndAction(() -> {
            view.setText(text);
            view.animate().alpha(1f).setDuration(durationMs / 2).start();
        }).start();
    }

    public static boolean isBeeCountingDisabled(Context context) {
        return SettingsStore.prefs(context).getBoolean("bee_counting_disabled", false);
    }

    /**
     * Fast mode (a developer setting) shortens every wait between game screens.
     */
    public static boolean isFastMode(Context context) {
        return SettingsStore.prefs(context).getBoolean("fast_mode", false);
    }

    public static void performFeedback(Activity activity) {
        activity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    public static boolean isNetworkAvailable(Context context) {
        // True for any network type that getNetworkType reports as connected, whether Wi-Fi or
        // other.
        return getNetworkType(context) != 0;
    }

    /**
     * Pause between items in hands-free mode, in milliseconds.
     */
    public static long getHandsFreeDelay(Context context) {
        // Defaults to 2000 ms, two seconds, until a value is stored.
        return SettingsStore.prefs(context).getLong("hands_free_delay", 2000);
    }

    /**
     * Draws the window behind the system bars. Mode 1 (typing games) resizes for the keyboard,
     * other modes pan.
     */
    public static void setupWindowMode(Activity activity, int mode) {
        // Without fitting, content is drawn under the bars, so screens need applyInsets or
        // applyStatusBarPadding to keep clear of them.
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
        // Only mode 1 resizes; every other value, including 0 from setupDefaultWindowMode, pans.
        activity.getWindow().setSoftInputMode(mode == 1 ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public static void setupDefaultWindowMode(Activity activity) {
        setupWindowMode(activity, 0);
    }

    /**
     * Gives the view the status bar's height as top padding.
     */
    public static void applyStatusBarPadding(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            // Only the top is padded; left, right and bottom padding are reset to 0 on each pass.
            v.setPadding(0, windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top, 0, 0);
            return windowInsets;
        });
    }

    public static String getAppTitle(Context context, int appId) {
        // Like getGameTitle, this gives "" when no row matches.
        return queryString(context, "select Title from Apps where AppID = ?", String.valueOf(appId));
    }

    /**
     * Title of a game screen by app and game type, "" when the course has none.
     */
    public static String getGameTitle(Context context, int appId, int gameType) {
        return queryString(context, "select Title from Games where AppID = ? and GameType = ?", String.valueOf(appId), String.valueOf(gameType));
    }

    private static String queryString(Context context, String sql, String... args) {
        // try-with-resources closes the cursor even when the query or read throws. Only the first
        // row's first column is read; more matches are ignored.
        try (Cursor c = DatabaseHelper.getInstance(context).rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }

    public static int getStageId(Context context) {
        return SettingsStore.prefs(context).getInt("stage_id", 0);
    }

    public static float roundValue(float value, int digits) {
        // With value 1.2345f and 1 digit, the factor is 10 and 12.345 rounds to 12, giving 1.2.
        // The result is a float, so it can still print with extra binary digits.
        float factor = (float) Math.pow(10, digits);
        return Math.round(value * factor) / factor;
    }

    /**
     * Bee animation for a result: progress 0 to 1 in five steps, "bee_1v2.json" to "bee_5v2.json".
     */
    public static String getBeeAnimationName(float progress) {
        // Progress is scaled by 5, truncated, then shifted by 1 and clamped to 1–5. So 0.5 gives
        // step 3 and 0.19 gives step 1, while 1.0 and above give 5 and negative values give 1.
        int step = Math.max(1, Math.min(5, 1 + (int) (progress * 5)));
        return "bee_" + step + "v2.json";
    }

    /**
     * A reward game is offered after a run with at least 10 correct answers.
     */
    public static boolean shouldShowReward(Context context, int correctAnswers, int id) {
        // Only the count decides, and exactly 10 qualifies.
        return correctAnswers >= 10;
    }

    /**
     * Wait before the next game screen: the finished screen's own duration, at least one second.
     */
    public static long getNextGameDelay(Context context, long previousDuration, Object unused, int answers) {
        // For example, 400 gives 1000 and 2500 stays 2500. The other arguments do not change the
        // result.
        return Math.max(previousDuration, 1000);
    }

    public static boolean isSignedIn(Context context) {
        return !getUserId(context).isEmpty();
    }

    /**
     * How many percent less the other item costs per month than the base item, e.g. 50 for
     * 60.00 a year against 10.00 a month.
     */
    public static int getDiscountPercent(Context context, SubscriptionInfo.SubscriptionItem base, SubscriptionInfo.SubscriptionItem other) {
        // Prices are compared per month. A base of 10,000,000 micros for 1 month gives 10,000,000
        // per month; the other item's 60,000,000 for 12 months gives 5,000,000, so the result is
        // 100 − 50 = 50.
        double basePerMonth = (double) base.getPriceMicros() / base.getMonths();
        double otherPerMonth = (double) other.getPriceMicros() / other.getMonths();
        // A base price of zero or less returns 0 before any division by it. An other item that is
        // dearer per month gives a negative percent.
        return basePerMonth <= 0 ? 0 : (int) Math.round(100 - 100 * otherPerMonth / basePerMonth);
    }

    /**
     * Puts the value in place of each "%s" in the text.
     */
    public static String fillPlaceholder(String text, String value) {
        // This is a literal replacement of every occurrence, not String.format, so other format
        // specifiers are left as they are.
        return text.replace("%s", value);
    }

    /**
     * The id of the course's notification texts file, filesDir/notifications/ID: the course id.
     * The file is unpacked on first use from assets/notifications.json.
     */
    public static int getCourseFileId(Context context) {
        int id = getLanguageId(context);
        // The file is named by the bare id, with no extension.
        File file = new File(context.getFilesDir(), "notifications/" + id);
        if (!file.exists()) {
            // Every course id gets a copy of the same asset. A file that is already there is kept
            // whatever it holds.
            copyAsset(context, "notifications.json", file);
        }
        return id;
    }

    /**
     * Copies the asset to the file; false, with no file left, when the asset is missing or a write
     * fails.
     */
    public static boolean copyAsset(Context context, String asset, File file) {
        // The result of mkdirs is not checked. If the folder is missing, FileOutputStream throws
        // and the catch below returns false.
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which stops the loop. Data is copied in
            // chunks of up to 8 KiB.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            // Removing a partial file means the exists test in getCourseFileId tries the copy
            // again on the next call.
            file.delete();
            return false;
        }
    }

    /**
     * Days of the subscription period in total.
     */
    public static int getSubscriptionTotal(Context context) {
        return SettingsStore.prefs(context).getInt("subscription_total", 0);
    }

    /**
     * The course's display name: the app teaches one course, named by the app.
     */
    public static String getCourseName(Context context, int courseId) {
        // The courseId argument does not affect the result.
        return context.getString(R.string.app_name);
    }

    public static Calendar getCalendar() {
        // Gives a fresh calendar in the default time zone and locale on each call, so callers may
        // change it freely.
        return Calendar.getInstance();
    }

    // ── Start-up (SplashActivity) ───────────────────────────────────────────────

    /**
     * Which app of the family this build is: 1, 2 or 3 (resource integer app_id).
     */
    public static int getAppId(Context context) {
        return context.getResources().getInteger(R.integer.app_id);
    }

    public static String getCrashUserId(Context context, FirebaseUser user) {
        // The user must not be null.
        return user.getUid();
    }

    /**
     * The course index the user is on (the selected course).
     */
    public static int getCurrentIndex(Context context) {
        return getLanguageId(context);
    }

    public static int getLaunchCount(Context context) {
        return SettingsStore.prefs(context).getInt("launch_count", 0);
    }

    /**
     * The stored day/night mode (an AppCompatDelegate MODE_NIGHT_ value); follows the system by default.
     */
    public static int getThemeMode(Context context) {
        return SettingsStore.prefs(context).getInt("theme_mode", -1);
    }

    public static boolean hasThemeModeChanged(Context context, int savedMode) {
        // True whenever the stored mode differs, including the case where nothing is stored (-1)
        // but savedMode is not -1.
        return getThemeMode(context) != savedMode;
    }

    /**
     * Stores the screen's size in dp.
     */
    public static void initScreenMetrics(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, a width of 1080px at density 2.625 gives 411.4, stored as 411. The values
        // follow the orientation at the time of the call, and apply writes asynchronously.
        SettingsStore.prefs(context).edit()
                .putInt("screen_width_dp", Math.round(metrics.widthPixels / metrics.density))
                .putInt("screen_height_dp", Math.round(metrics.heightPixels / metrics.density)).apply();
    }

    /**
     * From Android 15 apps are drawn edge to edge.
     */
    public static boolean isEdgeToEdge(Context context) {
        // VANILLA_ICE_CREAM is API level 35; the context does not affect the result.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
    }

    public static boolean isLanguageSelected(Context context, int languageId) {
        return getLanguageId(context) == languageId;
    }

    /**
     * The digits of a version name as one number ("1.8.41" gives 1841); the installed version
     * when the name is null or empty; 0 when there are no digits.
     */
    public static int parseVersion(Context context, String version) {
        try {
            if (version == null || version.isEmpty()) {
                // A null versionName or a NameNotFoundException ends up in the catch below and
                // gives 0.
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
            // Every character that is not a digit is dropped, so "2.0-beta3" gives 203.
            String digits = version.replaceAll("[^0-9]", "");
            // More digits than an int can hold makes parseInt throw, and the catch returns 0.
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean prefersSingleLanguage(Context context) {
        return SettingsStore.prefs(context).getBoolean("single_language", false);
    }

    public static boolean usesAlternateOnboarding(Context context) {
        return SettingsStore.prefs(context).getBoolean("alternate_onboarding", false);
    }

    /**
     * Makes the databases folder ready for the database file; with deleteJournal, removes a journal
     * left by an interrupted write.
     */
    public static void prepareDatabase(Context context, String dbFile, boolean deleteJournal) {
        File file = context.getDatabasePath(dbFile);
        // getDatabasePath only builds the path. mkdirs creates the databases folder when it is
        // missing and does nothing when it exists.
        file.getParentFile().mkdirs();
        if (deleteJournal) {
            // The rollback journal sits next to the database as name + "-journal". Deleting a
            // journal that does not exist simply returns false.
            new File(file.getPath() + "-journal").delete();
        }
    }

    /**
     * Whether the phrases database was just updated.
     */
    public static void setPhrasesReady(Context context, boolean ready) {
        SettingsStore.prefs(context).edit().putBoolean("phrases_updated", ready).apply();
    }

    public static void setWordsReady(Context context, boolean ready) {
        SettingsStore.prefs(context).edit().putBoolean("words_updated", ready).apply();
    }

    /**
     * Phones (smallest width under 600dp) are kept in portrait.
     */
    public static boolean shouldLockPortrait(Context context) {
        // smallestScreenWidthDp does not change with rotation, so the decision is the same in both
        // orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    /**
     * Records the time of the last settings sync (no sync server here).
     */
    public static void syncSettings(Context context) {
        // Stored as epoch milliseconds from currentTimeMillis.
        SettingsStore.prefs(context).edit().putLong("settings_synced_at", currentTimeMillis()).apply();
    }

    /**
     * Records the day of this launch.
     */
    public static void updateLaunchState(Context context) {
        // DAY_OF_YEAR runs from 1 to 366 and repeats each year, so the same number comes back a
        // year later.
        SettingsStore.prefs(context).edit().putLong("last_launch_day", getCalendar().get(Calendar.DAY_OF_YEAR)).apply();
    }

    public static boolean canScheduleExactAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Before Android 12 (S), exact alarms need no permission. The short-circuit also keeps
        // canScheduleExactAlarms, which exists only from S, from running on older versions.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || (alarmManager != null && alarmManager.canScheduleExactAlarms());
    }

    // ImageViewer

    public static boolean isTablet(Context context) {
        // The resource integer equals 1 on tablet configurations; any other value means not a
        // tablet.
        return context.getResources().getInteger(R.integer.tablete) == 1;
    }

    /**
     * Limited mode hides extras such as the favourite button; it is a stored flag, off until set.
     */
    public static boolean isLimitedMode(Context context) {
        return SettingsStore.prefs(context).getBoolean("limited_mode", false);
    }

    /**
     * The view's {x, y} on the screen, in px.
     */
    public static int[] getViewLocation(Activity activity, View view) {
        int[] location = new int[2];
        // Coordinates are relative to the whole screen, including the area under the status bar.
        view.getLocationOnScreen(location);
        return location;
    }

    // Main screen (MainActivity)

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static boolean isRtl(Context context) {
        // The layout direction comes from the current configuration, which follows the locale.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * 0 without a connection, 1 on Wi-Fi, 2 on any other network.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Only TYPE_WIFI gives 1; mobile, Ethernet, VPN and every other type give 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static String formatDate(long millis, String pattern) {
        // Uses the default locale and time zone. An invalid pattern makes the SimpleDateFormat
        // constructor throw IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The payment warning: the premium ends on the date, or, with no date, in that many days.
     */
    public static String getWarningText(Context context, int days, String date) {
        // A non-null date wins, and days is then ignored.
        return date != null ? context.getString(R.string.payment_warning_date, date) : context.getString(R.string.payment_warning_days, days);
    }

    /**
     * A payment warning is due while the course has warning days left and the user has not closed
     * the banner in the last day.
     */
    public static boolean shouldShowPaymentWarning(Context context, CourseProgress progress) {
        // A dismissal 23 hours ago gives false and one 25 hours ago gives true. The default of 0
        // means never dismissed, so the elapsed time is huge and the warning shows. A null
        // progress always gives false.
        return progress != null && progress.getWarningDays() > 0
                && currentTimeMillis() - SettingsStore.prefs(context).getLong("warning_dismissed_at", 0L) >= TimeUnit.DAYS.toMillis(1);
    }

    /**
     * The drawable of that name, 0 when there is none.
     */
    public static int getDrawableId(Context context, String name) {
        // getIdentifier looks the name up at runtime and returns 0 for a name it does not know.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static String getUserPath(Context context, FirebaseUser user) {
        return user.getUid();
    }

    /**
     * The BCP 47 tag of a language id (an index into the language_tags resource), "en" when unknown.
     */
    public static String getLanguageTag(Context context, int languageId) {
        String[] tags = context.getResources().getStringArray(R.array.language_tags);
        // Ids below 0 or past the array's end fall back to "en".
        return languageId >= 0 && languageId < tags.length ? tags[languageId] : "en";
    }

    public static String getLanguageName(Context context, int languageId) {
        // The name is shown in the device's default locale, not in the language itself.
        return Locale.forLanguageTag(getLanguageTag(context, languageId)).getDisplayLanguage();
    }

    public static String getLanguageCode(Context context) {
        return getLanguageTag(context, getLanguageId(context));
    }

    /**
     * The language id of the user's own language.
     */
    public static int getNativeLanguageId(Context context) {
        return SettingsStore.prefs(context).getInt("native_language_id", 0);
    }

    /**
     * A new user is on the first launch.
     */
    public static boolean isNewUser(Context context) {
        // A count of 0 or 1 counts as new.
        return SettingsStore.prefs(context).getInt("launch_count", 0) <= 1;
    }

    public static void removeFragment(FragmentActivity activity, Fragment fragment) {
        // A null fragment, or one not attached, is skipped. commitAllowingStateLoss also runs
        // after the state is saved, but the removal can then be lost if the activity is restored.
        if (fragment != null && fragment.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Today as a day number (days since 1970 in local time), the unit of the stored offer day.
     */
    public static int getCurrentDay() {
        Calendar calendar = Calendar.getInstance();
        // The zone and DST offsets turn UTC millis into local wall-clock time before division. At
        // 01:00 local in UTC+2 it is still 23:00 UTC the day before, and adding 2 hours gives the
        // local day. toDays truncates.
        return (int) TimeUnit.MILLISECONDS.toDays(calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
    }

    /**
     * The offer banner's texts: {title, subtitle or null, price}. On the last day the title says so
     * and the offer's label becomes the subtitle; the price is the store's, stored as "price_" + id.
     */
    public static String[] getOfferTexts(Context context, OfferData.Offer offer, boolean lastDay) {
        // Gives "" when no store price has been saved for the offer's product id.
        String price = SettingsStore.prefs(context).getString("price_" + offer.getProductId(), "");
        return lastDay ? new String[]{context.getString(R.string.offer_last_day), offer.getLabel(), price}
                : new String[]{offer.getLabel(), null, price};
    }

    public static boolean useNewFavorites(Context context) {
        // Unlike most switches here, this one defaults to true.
        return SettingsStore.prefs(context).getBoolean("new_favorites", true);
    }

    public static String getDeviceId(Context context) {
        // Gives the platform's ANDROID_ID string from the secure settings.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * There is no store here to ask for a newer version.
     */
    public static void checkAppUpdate(Activity activity) {
    }

    public static void applyScreenFlags(Activity activity, boolean keepScreenOn) {
        // The flag applies only to this activity's window and stays until it is cleared or the
        // window goes away.
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Records an app open; with no analytics service it goes to the device log.
     */
    public static void logAppOpen(Context context) {
        // The course id goes into the log line under the "Analytics" tag.
        Log.i("Analytics", "app_open " + getLanguageId(context));
    }

    /**
     * A stored feature switch, off until set.
     */
    public static boolean isFeatureEnabled(Context context) {
        return SettingsStore.prefs(context).getBoolean("feature_enabled", false);
    }
}
