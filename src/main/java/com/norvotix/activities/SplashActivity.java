/*
 * Runs the launch screen. onCreate resets per-session settings, sets orientation and window flags,
 * and reads offers and deep links from the launching intent into fields. onResume starts a chain
 * of DataLoadTask steps (333, then 2, then 3) that unpack and migrate databases. Each step's
 * result starts the next one. When the last step ends, or an EventBus message of type 9 arrives,
 * proceedToNextScreen either shows a pending purchase offer or runs InitTask and then picks a
 * startup fragment, the What's New fragment or MainActivity. The fields firstLaunch, pendingOffer,
 * purchaseInfo, paymentToken and fromDeepLink are written during onCreate and read when
 * navigating.
 */
package com.norvotix.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvotix.utils.AppIconCheckReceiver;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.LaunchManager;
import com.norvotix.utils.NotificationPublisher;
import com.norvotix.utils.SettingsStore;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import onboarding.OnboardingFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;
import java.util.stream.Collectors;

import helpers.BackgroundTask;
import helpers.ConfigHelper;
import helpers.FileHelper;
import helpers.InviteHelper;
import helpers.ReminderHelper;
import helpers.StartupTask;
import helpers.WindowHelper;

import scheduling.WorkScheduler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import resources.R;

import data.CategoryStore;
import data.CourseProgress;
import data.SubscriptionManager;

import store.AppOfferStore;
import store.OfferStore;
import store.PurchaseHelper;

import database.WordsDatabase;

import launcher.FirstAppLauncherFragment;
import launcher.SecondAppLauncherFragment;
import launcher.WhatsNewFragment;

import billing.SubscriptionInfo;
import config.AppConfig;
import model.CategoryGroup;
import model.Language;
import model.MessageEvent;
import sync.SettingsSync;
import sync.SyncService;

public class SplashActivity extends BaseActivity {

    /**
     * Found only in the layout that has the logo, so it stays null in the fallback layout;
     * animateProgress checks for null and works in tenths of a percent.
     */
    public ProgressBar progressBar;
    /**
     * Raw weak reference to this activity. Almost every method returns early when it is cleared,
     * and the task classes reach the activity the same way.
     */
    public WeakReference activityRef;
    /**
     * Boxed flag set to false in onCreate and to true when load step 3 completes. startDataLoad
     * restarts the load chain only while it is false.
     */
    public Boolean ready;
    /**
     * Theme mode captured in onCreate before any settings sync. finishStartup compares against it
     * to decide whether to reapply the theme instead of moving on.
     */
    public int savedThemeMode;
    /**
     * Holds whichever load step is current; handleResult replaces it for each step, and onDestroy
     * cancels it.
     */
    public SplashActivity.DataLoadTask dataTask;
    public SplashActivity.InitTask initTask;
    public boolean fromDeepLink = false;
    /**
     * Computed once in onCreate as "settings say first launch and nobody is signed in", then
     * copied into every DataLoadTask.
     */
    public boolean firstLaunch;
    /**
     * Stays null unless a link carried the purchase-result or custom-token parameter;
     * openMainActivity clears it after use.
     */
    public String paymentToken = null;
    /**
     * Set by whichever offer routine chooses a plan. proceedToNextScreen shows the offer only
     * while this is true, and checkAndProceed resets it.
     */
    public boolean pendingOffer = false;
    /**
     * Index 0 holds the product id and index 1 the plan code, and the array is passed as is to
     * PurchaseHelper.showOffer. Several offer routines write it, so the last writer during
     * onCreate wins.
     */
    public final String[] purchaseInfo = new String[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The performance trace spans the whole of onCreate and is stopped on its last line.
        Trace t = FirebasePerformance.startTrace("SplashActivity");
        super.onCreate(savedInstanceState);

        // False means no logo drawable exists for this device's resources. The unsupported layout
        // with update and close buttons is then used, and no loading ever starts.
        boolean hasLogo = hasLogoResource();

        activityRef = new WeakReference(this);
        AppConfig config = SettingsStore.getConfig((Context) activityRef.get());
        SettingsStore.applyLocale((Context) activityRef.get());
        // Returning users and signed-in users both count as not first launch, even on a fresh
        // install.
        firstLaunch = SettingsStore.isFirstLaunch((Context) activityRef.get()) && !AppUtils.isSignedIn((Context) activityRef.get());

        // For screen type 0, portrait is locked when the saved orientation mode is 1 or on every
        // first launch. For screen type 1, it is locked only on first launch and only if AppUtils
        // asks for it.
        if (this.getResources().getInteger(R.integer.screen_type) == 0) {
            if (config.getOrientationMode() == 1 || firstLaunch) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        if (firstLaunch && this.getResources().getInteger(R.integer.screen_type) == 1) {
            if (AppUtils.shouldLockPortrait((Context) activityRef.get())) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // Returning-user settings and the LaunchManager reset run before the window is configured.
        if (!firstLaunch) {
            SettingsStore.initReturningUser(this);
            LaunchManager.getInstance((Context) activityRef.get(), false).reset();
        }

        new WindowHelper().apply(this);
        // The window goes fullscreen unless this is a first launch in edge-to-edge mode.
        if (!firstLaunch || !AppUtils.isEdgeToEdge(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // App id 3 always gets the alternate bar colours; other apps set bar colours only on API
        // 35 and above.
        if (AppUtils.getAppId(this) == 3) {
            AppUtils.setSystemBarColors(this, R.color.system_bar_alt, R.color.system_bar_alt);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            AppUtils.setSystemBarColors(this, R.color.system_bar, R.color.system_bar);
        }
        setContentView(hasLogo ? R.layout.activity_splash : R.layout.activity_splash_unsupported);

        // Read before any sync can change the stored theme, so the comparison in finishStartup
        // detects a change.
        savedThemeMode = AppUtils.getThemeMode(this);

        if (hasLogo) {
            AppUtils.applyInsets(findViewById(R.id.splash_root));
            AppUtils.initScreenMetrics((Context) activityRef.get());
            // Clears any earlier pending payment; handleUri, called later through
            // processLaunchAction, sets it again when a link carries a purchase result.
            SettingsStore.setPaymentPending((Context) activityRef.get(), false);

            // Per-session state is reset on every launch: selection, filters, pending action,
            // temporary data, lesson index 0, cached views and selected item -1.
            new WorkScheduler().init(this);
            SettingsStore.resetSelection(this);
            SettingsStore.resetFilters(this);
            SettingsStore.setPendingAction(this, null);
            SettingsStore.clearTemporaryData(this);
            SettingsStore.setLessonIndex(this, 0);
            SettingsStore.clearCachedViews(this);
            SettingsStore.setSelectedItem(this, -1);
            if (firstLaunch) {
                logScreen("launch_screen");
                initLaunchScreen();
            }
            // Subscriptions for the current user are loaded before processLaunchAction, because
            // isPremiumEligible and hasNoOffer read them while handling links.
            SubscriptionManager.getInstance((Context) activityRef.get()).load(AppUtils.getUserId((Context) activityRef.get()));
            progressBar = findViewById(R.id.splash_progress);
            ConstraintLayout layout = findViewById(R.id.splash_layout);
            new transition.ViewTransition.Builder(layout).setEffect(new transition.Effect().setDuration(400L).setDirection(transition.Direction.IN)).build().start();

            // Must be false before onResume calls startDataLoad, which unboxes it once a task
            // exists.
            ready = false;
            // Intent extras are handled first, then the intent action and link, so offers from
            // links can overwrite purchaseInfo set by the action switch.
            handleExtras(getIntent(), (Context) activityRef.get());
            processLaunchAction();
            SettingsStore.setRestartRequired((Context) activityRef.get(), false);
            // Marks launch stage 1 on the LaunchManager after the intent has been processed.
            LaunchManager.getInstance((Context) activityRef.get(), true).setStage(1);
            // Stores the config check's passed value as a Crashlytics custom key, and sets the
            // Crashlytics user id only when a user exists.
            FirebaseCrashlytics.getInstance().setCustomKey("emrvevrevref", "" + new ConfigHelper().getStatus((Context) activityRef.get()).passed);
            if (getCurrentUser() != null) {
                FirebaseCrashlytics.getInstance().setUserId(AppUtils.getCrashUserId((Context) activityRef.get(), getCurrentUser()));
            }

            // The settings, stats and user database instances are requested here, before the load
            // tasks and migrateProgress use them.
            database.SettingsDatabase.getInstance(this);
            database.StatsDatabase.getInstance(this);
            database.UserDatabase.getInstance(this);

            // Runs after processLaunchAction, so the notification extras it handles are applied
            // after any action-based offer.
            handleNotificationIntent();
            if (!firstLaunch) {
                new WorkScheduler().scheduleReturning(this);
            }
        } else {
            View retry = findViewById(R.id.update_button);
            View exit = findViewById(R.id.close_button);
            // Opens the store listing through the market scheme; if no app handles that, it
            // retries with the web listing and silently ignores a second failure.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SplashActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SplashActivity.this.getPackageName())));
                    } catch (ActivityNotFoundException e1) {
                        try {
                            SplashActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + SplashActivity.this.getPackageName())));
                        } catch (Exception e2) {
                        }
                    }
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SplashActivity.this.finish();
                }
            });
            // Reports a non-fatal exception carrying density and screen size in dp, so devices
            // lacking resources can be identified.
            FirebaseCrashlytics.getInstance().recordException(new Throwable("No Resources for density: " + this.getResources().getConfiguration().densityDpi + " " + this.getResources().getConfiguration().screenWidthDp + "/" + this.getResources().getConfiguration().screenHeightDp));
        }
        // Runs for both layouts, after either branch.
        AppIconCheckReceiver.check((Context) activityRef.get());
        t.stop();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment launcherFragment = null;
        // Result codes 999 and 888 are forwarded to the fragment tagged by showStartupFragment.
        // The cast depends on the app id matching the class that was added: app 1 uses the first
        // launcher fragment, app 2 the second, and app 3 does nothing.
        if (resultCode == 999) {
            launcherFragment = getSupportFragmentManager().findFragmentByTag("start_up_launcher_fragment_tag");
            if (launcherFragment != null) {
                if (AppUtils.getAppId(this) == 1) {
                    ((FirstAppLauncherFragment) launcherFragment).onResultReceived();
                } else if (AppUtils.getAppId(this) == 2) {
                    ((SecondAppLauncherFragment) launcherFragment).onResultReceived();
                } else if (AppUtils.getAppId(this) == 3) {
                }
            }
        } else if (resultCode == 888) {
            launcherFragment = getSupportFragmentManager().findFragmentByTag("start_up_launcher_fragment_tag");
            if (launcherFragment != null) {
                if (AppUtils.getAppId(this) == 1) {
                    ((FirstAppLauncherFragment) launcherFragment).onResultDismissed();
                } else if (AppUtils.getAppId(this) == 2) {
                    ((SecondAppLauncherFragment) launcherFragment).onResultDismissed();
                } else if (AppUtils.getAppId(this) == 3) {

                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is skipped when already registered, because onStart runs again after every
        // onStop and EventBus rejects a second registration of the same subscriber.
        if (activityRef.get() != null) {
            if (!EventBus.getDefault().isRegistered(activityRef.get())) {
                EventBus.getDefault().register(activityRef.get());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (activityRef.get() != null) {
            EventBus.getDefault().unregister(activityRef.get());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // In the fallback layout nothing loads. Otherwise each resume records this class as the
        // home activity and calls startDataLoad, which does nothing once loading has finished.
        if (hasLogoResource()) {
            Application application = (Application) getApplication();
            if (application != null) {
                application.setHomeActivityClass(this.getClass());
            }
            startDataLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both tasks are cancelled and dropped so that neither keeps driving navigation for a
        // destroyed screen.
        if (dataTask != null) {
            dataTask.cancel();
            dataTask = null;
        }

        if (initTask != null) {
            initTask.cancel();
            initTask = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEvent value) {
        // Only type 9 is handled; EventBus delivers it on the main thread and it re-enters the
        // startup decision.
        if (value != null) {
            if (value.getType() == 9) {
                proceedToNextScreen();
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────────
    // Startup decision pipeline
    // ─────────────────────────────────────────────────────────────────────────────

    /**
     * Called after data‑load finishes.
     * Decides: show a pending offer, or run initialization and continue to the next screen.
     */
    public void proceedToNextScreen() {
        if (activityRef.get() == null) {
            return;
        }
        // Runs on every entry, including the second entry after an offer closes, so launch state
        // and cutout settings may be applied twice.
        AppUtils.updateLaunchState((Context) activityRef.get());
        applyCutoutSettings();

        if (firstLaunch) {
            new WorkScheduler().schedule(this, 14, 0);
        }

        new WorkScheduler().scheduleDaily(this);

        // An offer is shown only when one is pending and the launch count is not 0. It waits 1000
        // ms on first launch and 1 ms otherwise. checkAndProceed clears pendingOffer and calls
        // this method again when the offer closes, so the second pass takes the init branch.
        if (pendingOffer && AppUtils.getLaunchCount((Context) activityRef.get()) != 0) {
            // Pending offer: show it after a short delay
            new Handler().postDelayed(this::showOfferIfAlive, firstLaunch ? 1000 : 1);
        } else {
            // InitTask is started and navigation is decided right away without waiting for it, so
            // initializeApp may still be running when the next screen is chosen.
            runInitTask();
            handleStartupNavigation();
        }
    }

    /**
     * After init: show the startup screen, handle a payment token, or finish startup.
     */
    private void handleStartupNavigation() {
        // First launch on a fresh install shows the startup fragment after a delay. First launch
        // with differing install and update times is treated as a restored install, and finishes
        // at once after restoring settings. Returning users finish at once unless a custom payment
        // token must be handled first.
        if (firstLaunch) {
            if (isFirstInstall((Context) activityRef.get())) {
                delayedStartup();
            } else {
                // Not a fresh install: save the received app version as the previous version
                SettingsStore.setRestoredInstall((Context) activityRef.get(), true);
                // The saved version string is parsed through AppUtils and stored as the previous
                // version, before the course and script settings are restored.
                int appVer = AppUtils.parseVersion((Context) activityRef.get(), SettingsStore.getSavedVersion((Context) activityRef.get()));
                SettingsStore.setPreviousVersion((Context) activityRef.get(), appVer);
                boolean isChineseLanguageChecked = SettingsStore.isChineseSelected((Context) activityRef.get());
                AppConfig oConfig = SettingsStore.getConfig((Context) activityRef.get());
                // The Chinese script choice becomes 1 or 0 in the config, and the whole config
                // value is sent under key "ch".
                oConfig.setChineseScript((Context) activityRef.get(), (isChineseLanguageChecked ? 1 : 0));
                new SettingsSync().update((Context) activityRef.get(), "ch", oConfig.getValue());
                int courseIndex = AppUtils.getCurrentIndex((Context) activityRef.get());
                CourseProgress progress = new CourseProgress((Context) activityRef.get());
                // The current course is initialised before it is selected, and settings are synced
                // before finishing.
                progress.initCourse(courseIndex);
                progress.selectCourse(courseIndex);
                AppUtils.syncSettings((Context) activityRef.get());

                finishStartup(false);
            }
        } else {
            if (paymentToken != null) {
                // The token "ok" comes from a purchase-result link without a custom token, so no
                // extra handling is needed.
                if (paymentToken.equalsIgnoreCase("ok")) {
                    finishStartup(false);
                } else {
                    // The listener removes itself before finishing, so startup continues only
                    // after handleCustomToken reports back.
                    setTokenListener(new TokenListener() {

                        @Override
                        public void onTokenHandled() {
                            setTokenListener(null);
                            finishStartup(false);
                        }
                    });
                    handleCustomToken(paymentToken);
                }
            } else {
                finishStartup(false);
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────────
    // Initialization
    // ─────────────────────────────────────────────────────────────────────────────

    /**
     * Main initialization routine that sets up core services and application state.
     */
    public final void initializeApp() {
        // Called from InitTask.runInit, followed by clearCacheFlag. Returns early if the activity
        // has been collected.
        if (activityRef.get() == null) {
            return;
        }

        // Messaging auto-init is enabled and in-app messages are unsuppressed on every launch,
        // before the counters are updated.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(Boolean.FALSE);

        new StartupTask().execute(new Void[0]);
        SettingsStore.initSettings((Context) activityRef.get());
        SettingsStore.initCounters((Context) activityRef.get());
        SettingsStore.setLastLaunchTime((Context) activityRef.get(), AppUtils.currentTimeMillis());
        // The launch count is incremented here, after proceedToNextScreen has already compared the
        // old count with 0.
        SettingsStore.incrementLaunchCount((Context) activityRef.get());
        SettingsStore.updateInstallInfo((Context) activityRef.get());
        SettingsStore.setAppStarted((Context) activityRef.get(), true);

        new ReminderHelper().schedule((Context) activityRef.get());
        new WorkScheduler().cancelOutdated((Context) activityRef.get());

        if (firstLaunch) {
            // On first launch, one timestamp serves as the first-launch time and, if the feature
            // is enabled, as the feature start time.
            long fnow = AppUtils.currentTimeMillis();
            SettingsStore.setFirstLaunchTime((Context) activityRef.get(), fnow);
            if (new ConfigHelper().isFeatureEnabled((Context) activityRef.get())) {
                SettingsStore.setFeatureStartTime((Context) activityRef.get(), fnow);
            }
            initFirstLaunch(3);
        } else {
            // For returning users the feature start time is reset to 0 when the feature is off.
            // Image and sound directories are passed to FileHelper with their file extensions,
            // then the trial reminder and the subscription refresh run.
            if (!new ConfigHelper().isFeatureEnabled((Context) activityRef.get())) {
                SettingsStore.setFeatureStartTime((Context) activityRef.get(), 0);
            }
            initReturningLaunch();
            FileHelper.cleanDirectory(getFilesDir().getAbsolutePath() + "/ImagesDirectory", ".png");
            FileHelper.cleanDirectory(getFilesDir().getAbsolutePath() + "/SoundsDirectory", ".mp3");
            scheduleTrialReminder((Context) activityRef.get());
            SubscriptionManager.getInstance((Context) activityRef.get()).refresh();
        }

        // The memory test runs once per install. The checked flag is set whether or not
        // high-quality media was turned off.
        if (!SettingsStore.isMemoryChecked((Context) activityRef.get())) {
            if (isLowMemory((Context) activityRef.get())) {
                SettingsStore.setHighQualityMedia((Context) activityRef.get(), false);
            }
            SettingsStore.setMemoryChecked((Context) activityRef.get());
        }

        // Returning users report the launch here; first launches report it later in
        // openMainActivity.
        if (!firstLaunch) {
            new AppOfferStore().sendLaunch((Context) activityRef.get());
        }
    }

    /**
     * Processes the launch action and the deep link received at app launch,
     * or falls back to stored offers when there is no link.
     */
    public final void processLaunchAction() {
        if (activityRef.get() == null) {
            return;
        }

        // Known actions select a product and plan. "open_deep_discount" does so only when the
        // offer store returns a plan; other actions, such as "open_store" from the promo
        // notification, set nothing.
        if (getIntent().getAction() != null) {
            OfferStore analytics = new AppOfferStore();
            switch (getIntent().getAction()) {
                case "rate_offer":
                    pendingOffer = true;
                    purchaseInfo[0] = "com.fel.all.subscription";
                    purchaseInfo[1] = "m12d50";
                    break;

                case "open_deep_link":
                    pendingOffer = true;
                    purchaseInfo[0] = "com.fel.all.subscription";
                    purchaseInfo[1] = "m12d30";
                    break;

                case "open_deep_discount":
                    if (analytics.getDeepDiscountPlan((Context) activityRef.get()) != null) {
                        pendingOffer = true;
                        purchaseInfo[0] = "com.fel.one.subscription";
                        purchaseInfo[1] = analytics.getDeepDiscountPlan((Context) activityRef.get());
                    }
                    break;
            }

            // Whenever an action is present, a stored daily_state of 1 resets both
            // expression_prefer and daily_state to 0.
            if (analytics.getInt((Context) activityRef.get(), "daily_state") == 1) {
                analytics.putInt((Context) activityRef.get(), "expression_prefer", 0);
                analytics.putInt((Context) activityRef.get(), "daily_state", 0);
            }
        }

        try {
            // Cleared first so that only an onboard parameter in the link being handled sets it
            // again.
            SettingsStore.setOnboardingFromLink((Context) activityRef.get(), false);

            // Intent data takes precedence, then a stored pending link, and only with neither are
            // stored default offers applied.
            if (getIntent() != null && getIntent().getData() != null) {
                handleUri(getIntent().getData());
            } else {
                String uri = SettingsStore.getPendingDeepLink((Context) activityRef.get());
                if (!uri.isEmpty()) {
                    handleUri(Uri.parse(uri));
                } else {
                    applyDefaultOffers();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Resets the cache flag.
     */
    public final void clearCacheFlag() {
        if (activityRef.get() == null) {
            return;
        }
        // Called from InitTask right after initializeApp.
        SettingsStore.resetCacheFlag((Context) activityRef.get());
    }

    /**
     * Checks if the device has less than 3 GB of total memory.
     */
    public final boolean isLowMemory(Context context) {
        // A null context or any exception gives false, while a missing ActivityManager gives true.
        if (context != null) {
            try {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager != null) {
                    activityManager.getMemoryInfo(mi);
                    // Bytes are divided by 1048576 to give MiB, and the limit is 3 × 1024 = 3072
                    // MiB. For example, 2,952,790,016 bytes is 2816 MiB, which counts as low
                    // memory.
                    return ((int) (mi.totalMem / 1048576L) < 3 * 1024);
                }
                return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public boolean isFirstInstall(Context context) {
        try {
            // Equal install and update times mean the package was never updated. A missing package
            // is treated as a first install.
            long firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            long lastUpdateTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
            return firstInstallTime == lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return true;
        }
    }

    // ─────────────────────────────────────────────────────────────────────────────
    // Startup UI flow & navigation
    // ─────────────────────────────────────────────────────────────────────────────

    /**
     * Shows the pending offer unless the activity is finishing.
     */
    public final void showOfferIfAlive() {
        // The delayed post can fire after the activity starts finishing, in which case the offer
        // is skipped.
        if (!isFinishing()) {
            checkAndProceed();
        }
    }

    /**
     * Shows the pending offer if the user has no qualifying subscription,
     * then continues to the next screen.
     */
    public final void checkAndProceed() {
        if (activityRef.get() == null) {
            return;
        }
        // Cleared before anything else, so the next proceedToNextScreen goes to initialisation
        // instead of looping back here.
        pendingOffer = false;

        // The offer is shown in the splash container only for users without a qualifying
        // subscription. Closing it calls proceedToNextScreen again.
        if (hasNoSubscription()) {
            findViewById(R.id.splash_container).setVisibility(View.VISIBLE);
            PurchaseHelper purchase = new PurchaseHelper((Context) activityRef.get());
            purchase.showOffer((SplashActivity) activityRef.get(), R.id.splash_container, purchaseInfo);
            purchase.setOnClosed(((SplashActivity) activityRef.get())::proceedToNextScreen);
            // The intent is set to null so that openMainActivity, which checks getIntent for null,
            // forwards no action or extras after an offer.
            setIntent(null);
        } else {
            proceedToNextScreen();
        }
    }

    /**
     * @param showClaimPromo whether to call claimPromo() first.
     * @noinspection SameParameterValue
     */
    public void finishStartup(boolean showClaimPromo) {
        if (activityRef.get() != null) {
            // The parameter only decides whether claimPromo runs first.
            if (showClaimPromo) {
                claimPromo();
            }
            // The first-launch callback is queued on the UI thread and does not block the steps
            // below.
            if (firstLaunch) {
                runOnUiThread(this::onFirstLaunchReady);
            }
            // Signed-in users wait for a SyncService run with argument 3. On success, settings are
            // synced and either the theme is reapplied (if it differs from savedThemeMode) or
            // startNext runs. Cancellation goes straight to startNext, and the return skips the
            // unsigned path.
            if (AppUtils.isSignedIn((Context) activityRef.get())) {
                SyncService service = new SyncService((Context) activityRef.get());
                service.setListener(new SyncService.Listener() {
                    @Override
                    public void onSuccess(boolean isSuccess) {
                        int savedMode = savedThemeMode;
                        FirebaseCrashlytics.getInstance().setCustomKey("oevinrelv", "onSuccess " + isSuccess);

                        AppUtils.syncSettings((Context) activityRef.get());
                        if (AppUtils.hasThemeModeChanged(SplashActivity.this, savedMode)) {
                            helpers.ThemeHelper.applyThemeMode(SplashActivity.this, AppUtils.getThemeMode(SplashActivity.this));
                        } else {
                            runOnUiThread(this::continueAfterSuccess);
                        }
                    }

                    @Override
                    public void onCancelled() {
                        FirebaseCrashlytics.getInstance().setCustomKey("oevinrelv", "onCancelled ");
                        runOnUiThread(this::continueAfterCancel);
                    }

                    public final void continueAfterCancel() {
                        startNext();
                    }

                    public final void continueAfterSuccess() {
                        startNext();
                    }
                });
                service.start(3);
                return;
            }

            // Without sign-in the same theme check is made right away. When the mode changed,
            // ThemeHelper is called instead of startNext.
            if (AppUtils.hasThemeModeChanged(this, savedThemeMode)) {
                int themeMode = AppUtils.getThemeMode(this);
                helpers.ThemeHelper.applyThemeMode(this, themeMode);
            } else {
                startNext();
            }
        }
    }

    public final void startNext() {
        if (activityRef.get() == null) {
            return;
        }
        // Fills the bar to 100 and then opens MainActivity, unless What's New is due, in which
        // case that fragment is added instead.
        if (firstLaunch) {
            onStartupComplete();
        }
        postProgress(100);

        if (!WhatsNewFragment.isDue((Context) activityRef.get())) {
            openMainActivity();
        } else {
            showWhatsNew();
        }
    }

    public final void runInitTask() {
        if (activityRef.get() != null) {
            // Any earlier init task is cancelled so only one initialisation runs for the latest
            // call.
            if (initTask != null) {
                initTask.cancel();
            }
            initTask = new SplashActivity.InitTask((SplashActivity) activityRef.get());
            initTask.execute(new Void[0]);
        }
    }

    public void startDataLoad() {
        // Each call shows at least 25%. An unfinished chain is restarted from step 333, a finished
        // one (ready true) is left alone, and with no task yet the chain starts.
        postProgress(25);

        if (dataTask != null) {
            if (!ready) {
                dataTask.cancel();
                dataTask = new SplashActivity.DataLoadTask((SplashActivity) activityRef.get(), firstLaunch);
                dataTask.execute(new Integer[]{333});
            }
        } else {
            dataTask = new SplashActivity.DataLoadTask((SplashActivity) activityRef.get(), firstLaunch);
            dataTask.execute(new Integer[]{333});
        }
    }

    /**
     * Navigates to MainActivity, forwarding the launch action,
     * and finishes this screen after a delay.
     */
    public void openMainActivity() {
        if (activityRef.get() == null) {
            return;
        }

        // First launches send the launch event here, because initializeApp sends it only for
        // returning users.
        if (firstLaunch) {
            new AppOfferStore().sendLaunch((Context) activityRef.get());
        }

        new WorkScheduler().syncUser((Context) activityRef.get(), AppUtils.getUserId((Context) activityRef.get()));

        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        // The action and the int extra "action" are forwarded only when an action exists. The
        // extra is -1 without extras and 0 when extras lack the key.
        String action = getIntent() != null ? getIntent().getAction() : null;
        int extraAction = (getIntent() != null && getIntent().getExtras() != null) ?
                getIntent().getExtras().getInt("action") : -1;

        if (action != null) {
            // Forward the launch action to MainActivity
            i.setAction(action);
            i.putExtra("action", extraAction);
        }

        if (paymentToken != null) {
            // bring an existing instance to the top
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The token is consumed here so a later call would not apply the payment flags again.
            paymentToken = null;
        } else if (fromDeepLink) {
            // clear entire back stack and start a new task
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            // reuse existing instance
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        startActivity(i);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // This screen finishes 1000 ms after starting MainActivity, letting the fade transition
        // run.
        new Handler().postDelayed(((SplashActivity) activityRef.get())::finish, 1000);

        if (firstLaunch) {
            // Runs after the MainActivity intent has been sent.
            finishFirstLaunch();
        }
    }

    public final void showStartupFragment() {
        this.postProgress(100);
        findViewById(R.id.splash_container).setVisibility(View.VISIBLE);
        applyAppStyle(AppUtils.getAppId(SplashActivity.this));
        Fragment fragmentToShow = null;
        // Apps 1 and 2 get their launcher fragments. Other apps get onboarding, which resumes at
        // step 23 (resetting the state to 0) when the stored state is 1 and the stored step is 24.
        if (AppUtils.getAppId(this) == 1) {
            fragmentToShow = new FirstAppLauncherFragment();
        } else if (AppUtils.getAppId(this) == 2) {
            fragmentToShow = new SecondAppLauncherFragment();
        } else {
            if (SettingsStore.getOnboardingState(this) == 1 && SettingsStore.getOnboardingStep(this) == 24) {
                SettingsStore.setOnboardingState(this, 0);
                fragmentToShow = onboarding.OnboardingStepFragment.newInstance(23);
            } else {
                fragmentToShow = new OnboardingFragment();
            }
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
        // The tag is the one onActivityResult looks up. Committing while allowing state loss lets
        // this run from the 650 ms delayed post even after the state has been saved.
        fragmentTransaction.add(R.id.splash_container, fragmentToShow, "start_up_launcher_fragment_tag");
        fragmentTransaction.commitAllowingStateLoss();
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the fragment that lists new features.
     */
    public final void showWhatsNew() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragmentToShow = fragmentManager.findFragmentByTag("start_up_whats_new_fragment_tag");
        // Returns when the fragment is already present, so repeated calls to startNext do not
        // stack copies.
        if (fragmentToShow != null) {
            return;
        }
        findViewById(R.id.splash_container).setVisibility(View.VISIBLE);
        fragmentToShow = new WhatsNewFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.splash_container, fragmentToShow, "start_up_whats_new_fragment_tag");
        fragmentTransaction.commitAllowingStateLoss();
    }

    public final void postProgress(int value) {
        // Can be called from the load tasks; the update is moved onto the UI thread through the
        // activity.
        if (activityRef.get() != null) {
            ((Activity) activityRef.get()).runOnUiThread(() -> animateProgress(value));
        }
    }

    public final void animateProgress(final int value) {
        if (progressBar != null) {
            // Percent becomes tenths and the bar only moves forward. For example, at progress 500
            // a call with 25 gives 250 and is ignored, while 75 animates from 500 to 750 over 400
            // ms, or 1000 ms on first launch.
            int targetProgress = value * 10;
            if (targetProgress > progressBar.getProgress()) {
                progressBar.setVisibility(View.VISIBLE);
                Animation increaseAnimation = new animation.ProgressBarAnimation(progressBar, progressBar.getProgress(), value * 10.0F);
                increaseAnimation.setDuration(firstLaunch ? 1000 : 400);
                increaseAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                progressBar.startAnimation(increaseAnimation);
            }
        }
    }

    public final void delayedStartup() {
        if (activityRef != null) {
            if (activityRef.get() == null) {
                return;
            }

            // The startup fragment appears 650 ms later.
            new Handler().postDelayed(this::showStartupFragment, 650);
        }
    }

    public final boolean hasLogoResource() {
        try {
            // getIdentifier returns 0 when the drawable is missing, so only a positive id counts.
            // An exception is reported and treated as present.
            int res = this.getResources().getIdentifier("logo_about_us_v2", "drawable", this.getPackageName());
            return res > 0;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return true;
        }
    }

    // Copies language flags and localized names into the languages database once;
    // marks it done only when all three steps report success.
    public void migrateLanguages(Context cont) {
        if (!SettingsStore.areLanguagesMigrated(cont)) {
            database.LanguagesDatabase dbHelper = database.LanguagesDatabase.getInstance(cont);
            database.LanguageDescriptorsDatabase dbHelperLanguage = database.LanguageDescriptorsDatabase.getInstance(cont);
            final String getLanguageNames = "Select LanguageID from Languages";
            final String getLocalizedLanguageNames = "Select LanguageID, ParamID1, ParamID2 from LanguageDescriptors where AppID = %s and DescriptorID = 1";
            boolean languagesSuccess = false;
            Cursor languageNames = dbHelper.query(getLanguageNames);
            if (languageNames != null) {
                if (languageNames.getCount() > 0) {
                    languageNames.moveToFirst();
                    while (!languageNames.isAfterLast()) {
                        int languageID = languageNames.getInt(0);
                        // The expression is true only while every row succeeds: the first row
                        // ignores the earlier value, and later rows AND with it. For example,
                        // results ok, fail, ok give true, false, false. An empty table leaves it
                        // false.
                        languagesSuccess = dbHelperLanguage.updateLanguage(languageID, (AppUtils.isLanguageSelected(cont, languageID) ? 1 : 0)) && (languageNames.isFirst() || languagesSuccess);
                        languageNames.moveToNext();
                    }
                }
                languageNames.close();
            }

            // The same descriptor query runs with AppID 2 for words and 3 for phrases, passing
            // LanguageID, ParamID1 and ParamID2 to the matching update.
            languageNames = dbHelper.query(String.format(getLocalizedLanguageNames, "2"));
            boolean wordsSuccess = false;
            if (languageNames != null) {
                if (languageNames.getCount() > 0) {
                    languageNames.moveToFirst();
                    while (!languageNames.isAfterLast()) {
                        wordsSuccess = dbHelperLanguage.updateWordsDescriptor(languageNames.getInt(0), languageNames.getInt(1), languageNames.getInt(2)) && (languageNames.isFirst() || wordsSuccess);
                        languageNames.moveToNext();
                    }
                }
                languageNames.close();
            }

            languageNames = dbHelper.query(String.format(getLocalizedLanguageNames, "3"));
            boolean phrasesSuccess = false;
            if (languageNames != null) {
                if (languageNames.getCount() > 0) {
                    languageNames.moveToFirst();
                    while (!languageNames.isAfterLast()) {
                        phrasesSuccess = dbHelperLanguage.updatePhrasesDescriptor(languageNames.getInt(0), languageNames.getInt(1), languageNames.getInt(2)) && (languageNames.isFirst() || phrasesSuccess);
                        languageNames.moveToNext();
                    }
                }
                languageNames.close();
            }

            // If any step fails or finds no rows, the flag stays unset and the whole copy runs
            // again on the next returning launch.
            if (languagesSuccess && wordsSuccess && phrasesSuccess) {
                SettingsStore.setLanguagesMigrated(cont, true);
            }
        }
    }

    /**
     * Deletes the old alphabet databases and sound folders, then clears the stored progress.
     */
    public void deleteOldDatabases(Context context) {
        // Runs only while old alphabet data is flagged. Any exception ends the loop, skips
        // clearing categories and leaves the flag unset, so the cleanup repeats next time.
        if (SettingsStore.hasOldAlphabetData(context)) {
            try {
                for (int index = 0; index < 100; index++) {
                    // The databases directory is taken as the parent of a dummy database path.
                    // Each index 0 to 99 names one old database and its journal file.
                    File database = new File(context.getDatabasePath("A").getParent() + "/FEL_Alphabet_Android_" + index + ".db");
                    File journal = new File(context.getDatabasePath("A").getParent() + "/FEL_Alphabet_Android_" + index + ".db-journal");
                    if (database.exists()) {
                        database.delete();
                    }
                    if (journal.exists()) {
                        journal.delete();
                    }
                    // Each index's sound folder is emptied file by file before the folder itself
                    // is deleted.
                    File soundsFolder = new File(context.getFilesDir().getAbsolutePath() + "/SoundsDirectory/Alphabet/" + index);
                    if (soundsFolder.exists() && soundsFolder.isDirectory()) {
                        if (soundsFolder.listFiles().length > 0) {
                            File[] files = soundsFolder.listFiles();
                            for (File file : files) {
                                file.delete();
                            }
                        }
                        soundsFolder.delete();
                    }
                }
                new CategoryStore(context).clear();
                SettingsStore.setOldDataCleaned(context);
            } catch (Exception ignored) {
            }
        }
    }

    public void saveDefaultCategories(Context oContext, Integer iAppID) {
        database.BaseDatabase oDB = null;
        ArrayList<CategoryGroup> arGroups = new ArrayList<>();

        // App id 2 uses the words database and 3 the phrases database. Any other id leaves the
        // database null and saves nothing.
        switch (iAppID) {
            case 2:
                arGroups = loadDefaultCategories(oContext, iAppID);
                oDB = WordsDatabase.getInstance(oContext);
                break;

            case 3:
                arGroups = loadDefaultCategories(oContext, iAppID);
                oDB = database.PhrasesDatabase.getInstance(oContext);
                break;
        }

        if (oDB != null) {
            ArrayList<Language> arLanguages = loadLanguageList(oContext);
            CategoryStore categories = new CategoryStore(oContext);

            for (Language iLanguage : arLanguages) {
                ArrayList<CategoryGroup> arCategories = new ArrayList<>();
                // For each language, the distinct groups and then each group's levels are read,
                // with the ids concatenated into the queries.
                Cursor cCategories = oDB.rawQuery("Select Distinct GroupID from Category where LanguageID = " + iLanguage.getId());
                CategoryGroup oGroup;
                if (cCategories != null) {
                    if (cCategories.getCount() > 0) {
                        cCategories.moveToFirst();
                        while (!cCategories.isAfterLast()) {
                            oGroup = new CategoryGroup(cCategories.getInt(0));
                            Cursor cLevels = oDB.rawQuery("Select LevelID from Category where GroupID = " + oGroup.getId() + " and LanguageID = " + iLanguage.getId());

                            if (cLevels != null) {
                                if (cLevels.getCount() > 0) {
                                    cLevels.moveToFirst();
                                    while (!cLevels.isAfterLast()) {
                                        oGroup.addLevel(new CategoryGroup.Level(cLevels.getInt(0)));
                                        cLevels.moveToNext();
                                    }
                                }
                                cLevels.close();
                            }

                            arCategories.add(oGroup);
                            cCategories.moveToNext();
                        }
                    }
                    cCategories.close();
                }

                if (arCategories.size() > 0) {
                    for (CategoryGroup oCategory : arCategories) {
                        ArrayList<CategoryGroup.Level> arLevels = oCategory.getLevels();
                        for (CategoryGroup.Level oLevel : arLevels) {
                            // Default-selected group and level pairs get state 5 and all others
                            // state 4. For example, with default (1,1), language 7's group 1
                            // levels 1 and 2 become 5 and 4.
                            if (containsCategory(arGroups, oCategory.getId(), oLevel.getId())) {
                                categories.setCategoryState(iLanguage.getId(), iAppID, oCategory.getId(), oLevel.getId(), 5);
                            } else {
                                categories.setCategoryState(iLanguage.getId(), iAppID, oCategory.getId(), oLevel.getId(), 4);
                            }
                        }
                    }
                }
            }
        }
    }

    public final ArrayList<CategoryGroup> loadDefaultCategories(Context oContext, Integer iAppID) {
        try {
            ArrayList<CategoryGroup> arResult = new ArrayList<>();
            database.BaseDatabase oDB = null;
            switch (iAppID) {
                case 2:
                    oDB = WordsDatabase.getInstance(oContext);
                    break;

                case 3:
                    oDB = database.PhrasesDatabase.getInstance(oContext);
                    break;
            }
            if (oDB != null) {
                // Each default row becomes its own group holding one level, so containsCategory
                // must match a group and level in the same entry.
                Cursor cCategory = oDB.rawQuery("Select GroupID, LevelID from Category where DefaultSelected = 1");
                CategoryGroup oGroup;
                if (cCategory != null) {
                    if (cCategory.getCount() > 0) {
                        cCategory.moveToFirst();
                        while (!cCategory.isAfterLast()) {
                            oGroup = new CategoryGroup(cCategory.getInt(0));
                            oGroup.addLevel(new CategoryGroup.Level(cCategory.getInt(1)));
                            arResult.add(oGroup);
                            cCategory.moveToNext();
                        }
                    }
                    cCategory.close();
                }
            }
            return arResult;
        } catch (Exception ex) {
            ArrayList<CategoryGroup> arResult = new ArrayList<>();
            CategoryGroup oGroup = new CategoryGroup(1);
            oGroup.addLevel(new CategoryGroup.Level(1));
            arResult.add(oGroup);
            return arResult;
        }
    }

    public final ArrayList<Language> loadLanguageList(Context oContext) {
        ArrayList<Language> arResult = new ArrayList<>();
        database.LanguagesDatabase dbHelper = database.LanguagesDatabase.getInstance(oContext);

        // Languages come from descriptors with AppID 4 and DescriptorId 1. Names are left empty
        // because only ids are used.
        Cursor cLanguages = dbHelper.query("Select LanguageID from LanguageDescriptors where AppID = 4 and DescriptorId = 1");
        if (cLanguages != null) {
            if (cLanguages.getCount() > 0) {
                cLanguages.moveToFirst();
                while (!cLanguages.isAfterLast()) {
                    arResult.add(new Language(cLanguages.getInt(0), ""));
                    cLanguages.moveToNext();
                }
            }
            cLanguages.close();
        }
        return arResult;
    }

    public final Boolean containsCategory(ArrayList<CategoryGroup> arGroups, Integer iGroupID, Integer iLevelID) {
        Boolean bResult = false;
        for (CategoryGroup oGroup : arGroups) {
            ArrayList<CategoryGroup.Level> arLevels = oGroup.getLevels();
            for (CategoryGroup.Level oLevel : arLevels) {
                // Integer arguments are unboxed for comparison, and the method returns on the
                // first matching pair.
                if (oGroup.getId() == iGroupID.intValue() && oLevel.getId() == iLevelID.intValue()) {
                    return true;
                }
            }
        }
        return bResult;
    }

    /**
     * Opens the intent's data URI if the user is eligible for offers.
     */
    public final void openDeepLinkIntent() {
        if (activityRef.get() == null) {
            return;
        }
        try {
            Intent deepIntent = getIntent();
            if (deepIntent != null) {
                Uri deepUri = deepIntent.getData();
                if (deepUri != null) {
                    String deepLink = deepUri.toString();
                    // Reached only when handleUri gets a null or empty URI. The intent's data is
                    // opened again as a VIEW intent for eligible users, and the method returns
                    // whether or not it was opened.
                    if (isPremiumEligible((Context) activityRef.get())) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)));
                    }
                    return;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────────
    // Offers / Deep‑link handling
    // ─────────────────────────────────────────────────────────────────────────────

    /**
     * A quick way to check if the user is eligible for a paid offer.
     *
     * @return true if the status is 0, or the subscription type is neither 0 nor 3
     * and its length is neither 6 nor 12 months
     */
    public final boolean isPremiumEligible(Context context) {
        SubscriptionInfo subscription = SubscriptionManager.getInstance(context).getSubscription(AppUtils.getUserId(context));
        // For example, status 0 is always eligible. Otherwise type 1 with 1 month is eligible,
        // while type 1 with 12 months, or any type 3, is not.
        return subscription.getStatus() == 0 || (subscription.getType() != 3 && subscription.getType() != 0 &&
                subscription.getMonths() != 6 && subscription.getMonths() != 12);
    }

    /**
     * Processes a deep link URI to identify and apply special offers or configurations.
     * Extracts parameters from the URI to determine the appropriate offer type and settings.
     *
     * @param data The URI containing deep link parameters
     */
    public final void handleUri(Uri data) {
        if (activityRef.get() == null) {
            return;
        }

        if (data != null && !data.toString().isEmpty()) {
            // Any non-empty link marks the launch as from a link. openMainActivity then starts
            // MainActivity in a cleared task, unless a payment token wins.
            fromDeepLink = true;
            SettingsStore.markOpenedFromLink((Context) activityRef.get());

            if (isPremiumEligible((Context) activityRef.get())) {
                // "offer" takes precedence, and "offer_one" is read only when it is absent. A
                // later "offer6month" can overwrite the plan they set.
                String offer = data.getQueryParameter("offer");
                if (offer != null && !offer.isEmpty()) {
                    applySubscriptionOffer(offer);
                } else {
                    offer = data.getQueryParameter("offer_one");
                    if (offer != null && !offer.isEmpty()) {
                        applySubscriptionOffer(offer);
                    }
                }

                String offer6Month = data.getQueryParameter("offer6month");

                if (offer6Month != null && !offer6Month.isEmpty()) {
                    if (SettingsStore.isOfferAllowed(this.getBaseContext(), SubscriptionManager.getInstance(this).hasPlan("m6d50", false))) {
                        pendingOffer = true;
                        purchaseInfo[0] = "com.fel.all.subscription";
                        purchaseInfo[1] = "m6d50";
                    }
                }
            }

            // Lifetime offers are checked after subscription offers, so a valid lifetime code
            // overwrites purchaseInfo. "offer_lifetime_one" wins over "offer_lifetime".
            if (hasNoOffer((Context) activityRef.get())) {
                String offer = data.getQueryParameter("offer_lifetime_one");
                if (offer != null && !offer.isEmpty()) {
                    applyLifetimeOffer(offer, true);
                } else {
                    offer = data.getQueryParameter("offer_lifetime");
                    if (offer != null && !offer.isEmpty()) {
                        applyLifetimeOffer(offer, false);
                    }
                }
            }

            // catch offer_family_one=30 before showing any other screen
            String offer = null;
            if (isPremiumEligible((Context) activityRef.get())) {
                offer = data.getQueryParameter("offer_family_one");
                // Any value containing "30", such as "130", triggers the family offer.
                if (offer != null && !offer.isEmpty() && offer.contains("30")) {
                    new PurchaseHelper(this).applyFamilyOffer();
                }
            }

            // catch invitedby before showing any other screen
            if (data.getBooleanQueryParameter("invitedby", false)) {
                String inviter = data.getQueryParameter("invitedby");
                FirebaseCrashlytics.getInstance().setCustomKey("venorvrev", "invitedby: " + inviter + " logined: " + isLoggedIn());
                new InviteHelper().saveInviter((Context) activityRef.get(), inviter);
            }

            // catch custom-token or paddle-purchase-result before showing any other screen
            if (data.getBooleanQueryParameter("paddle-purchase-result", false)
                    || data.getBooleanQueryParameter("custom-token", false)) {
                String token = data.getQueryParameter("custom-token");
                // A purchase-result flag alone gives the token "ok", which handleStartupNavigation
                // treats as done. A custom-token value is kept for handleCustomToken.
                paymentToken = token != null ? token : "ok";
                SettingsStore.setPaymentPending((Context) activityRef.get(), true);
            }

            // favorite id from the link
            if (data.getBooleanQueryParameter("favid", false)) {
                String favid = data.getQueryParameter("favid");
                SettingsStore.setFavoriteId((Context) activityRef.get(), favid);
            }

            // onboarding parameters from the link
            offer = data.getQueryParameter("onboard");
            // The three onboarding values are parsed with Integer.parseInt. A non-numeric value
            // throws out to processLaunchAction, and the rest of the link is ignored.
            if (offer != null && !offer.isEmpty()) {
                SettingsStore.setOnboardingFromLink((Context) activityRef.get(), true);
                SettingsStore.setOnboardingParam((Context) activityRef.get(), "onboard", Integer.parseInt(offer));
                offer = data.getQueryParameter("skip");
                if (offer != null && !offer.isEmpty()) {
                    SettingsStore.setOnboardingParam((Context) activityRef.get(), "skip", Integer.parseInt(offer));
                }

                offer = data.getQueryParameter("type");
                if (offer != null && !offer.isEmpty()) {
                    SettingsStore.setOnboardingParam((Context) activityRef.get(), "type", Integer.parseInt(offer));
                }
            }
        } else {
            openDeepLinkIntent();
        }
    }

    /**
     * Applies a lifetime offer based on the provided offer code.
     * Sets up purchase info for the matching lifetime product.
     *
     * @param offer   The offer code determining which lifetime plan to apply
     * @param isAlpha Whether the "one" lifetime product applies
     */
    public final void applyLifetimeOffer(String offer, boolean isAlpha) {
        if (offer != null && SubscriptionManager.getInstance(this).areOffersEnabled()) {
            // Only whole tens from 10 to 70 are accepted. For example, "lt30" gives 30 and sets an
            // offer, while "lt35" gives 35 and leaves pendingOffer unchanged.
            int iLifetime = parseTrailingNumber(offer);
            if (iLifetime == 10 || iLifetime == 20 || iLifetime == 30 || iLifetime == 40
                    || iLifetime == 50 || iLifetime == 60 || iLifetime == 70) {
                pendingOffer = true;
                purchaseInfo[0] = isAlpha ? "com.fel.one.premium.lifetime" : "com.fel.premium.lifetime";
                purchaseInfo[1] = SubscriptionManager.getInstance(this).getLifetimePlan(isAlpha, iLifetime);
                // The "one" product uses the matching PurchaseHelper call, so the plan and the
                // helper state agree.
                if (isAlpha) {
                    new PurchaseHelper(this).applyLifetimeOneOffer(iLifetime);
                } else {
                    new PurchaseHelper(this).applyLifetimeOffer(iLifetime);
                }
            }
        }
    }

    /**
     * Applies a subscription offer based on the provided offer code.
     * Supports the trial, the 6-month offer and numbered offer codes (10 to 70).
     *
     * @param offer Subscription offer code (trial, offer6month, or numbered code)
     */
    public final void applySubscriptionOffer(String offer) {
        // Does nothing when offers are disabled. The product id is written before the code is
        // examined.
        if (offer != null && SubscriptionManager.getInstance(this).areOffersEnabled()) {
            // Set subscription product code
            purchaseInfo[0] = "com.fel.one.subscription";
            // Check for special offers - trial
            if (offer.contains("trial")) {
                purchaseInfo[1] = "m12t7";
                pendingOffer = true;
                return;
            }
            // Special 6-month offer
            if (offer.contains("offer6month")) {
                purchaseInfo[1] = "m6d50";
                pendingOffer = true;
                return;
            }
            // Extract the number from the offer code and apply it if valid
            int iPercent = parseTrailingNumber(offer);
            if (iPercent == 10 || iPercent == 20 || iPercent == 30 ||
                    iPercent == 40 || iPercent == 50 || iPercent == 60 || iPercent == 70) {
                purchaseInfo[1] = SubscriptionManager.getInstance(this).getDiscountPlan(iPercent);
                pendingOffer = true;
            }
        }
    }

    /**
     * Extracts a numeric value from a string.
     * Filters the string to keep only digits and parses as an integer.
     *
     * @param sCode String containing a numeric code
     * @return Parsed integer value or -1 if no valid number found
     */
    public final int parseTrailingNumber(String sCode) {
        try {
            // Every digit anywhere in the string is kept, not only trailing ones, so "a1b2" gives
            // 12.
            String s1 = sCode.chars()
                    .filter(Character::isDigit)
                    .mapToObj(c -> String.valueOf((char) c))
                    .collect(Collectors.joining());
            if (!s1.isEmpty()) {
                return Integer.parseInt(s1);
            }
        } catch (Exception e) {
        }
        // Null input, no digits, or more digits than an int holds all end here with -1.
        return -1;
    }

    /**
     * Checks the user's subscription type.
     *
     * @return true if there is no subscription info or its type is not 0
     */
    public final boolean hasNoOffer(Context context) {
        if (context != null) {
            SubscriptionInfo cSubscription = SubscriptionManager.getInstance(context).getSubscription(AppUtils.getUserId(context));
            if (cSubscription != null) {
                int offerType = cSubscription.getType();
                // A null context or missing subscription counts as no offer, as does any type
                // other than 0.
                return offerType != 0;
            }
        }
        return true;
    }

    /**
     * Checks the user's subscriptions.
     *
     * @return false if any subscription has type 0, or type 1 with 12 months
     */
    public final boolean hasNoSubscription() {
        if (activityRef.get() == null) {
            return true;
        }

        ArrayList<int[]> subscriptions = SubscriptionManager.getInstance((Context) activityRef.get()).getSubscriptions(AppUtils.getUserId((Context) activityRef.get()));
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (int[] subscription : subscriptions) {
                // Each entry holds a type at index 0 and a month count at index 1. For example,
                // [1,6] still counts as no subscription, while [1,12] or any type 0 does not.
                int type = subscription[0];
                if ((type == 1 && subscription[1] == 12) || type == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    // ─────────────────────────────────────────────────────────────────────────────
    // Default‑offer fallback
    // ─────────────────────────────────────────────────────────────────────────────

    /**
     * Applies default offers based on stored user preferences.
     * Processes various types of offers in a prioritized sequence.
     */
    public final void applyDefaultOffers() {
        int iOffer = SettingsStore.getOfferValue(this, "offer");
        int iOfferOne = SettingsStore.getOfferValue(this, "offer_one");
        // The stored "offer_one" is always reset to 0, so it applies to at most one launch.
        SettingsStore.setOfferValue(this, "offer_one", 0);
        if (iOffer > 0 || iOfferOne > 0) {
            // The larger discount wins, and offer_one decides the product only when strictly
            // larger. For example, offer 20 and offer_one 30 give 30 on the single-language
            // product, while a tie uses the all-languages product.
            int iOfferValue = Math.max(iOffer, iOfferOne);
            boolean bIsAlpha = (iOfferOne > iOffer);
            // The discount branch sets its opened flag here, so it is shown once; the trial,
            // lifetime and 6-month branches only read their flags.
            if (SettingsStore.getOfferValue(this, "opened") == 0) {
                SettingsStore.setOfferValue(this, "opened", 1);
                pendingOffer = true;
                purchaseInfo[0] = bIsAlpha ? "com.fel.one.subscription" : "com.fel.all.subscription";
                purchaseInfo[1] = SubscriptionManager.getInstance(this).getDiscountPlan(iOfferValue);
            }
        } else {
            // Lower-priority offers are consulted only when no discount value is stored: trial
            // first, then lifetime, then the 6-month offer.
            int iTrialOffer = SettingsStore.getOfferValue(this, "trial");
            if (iTrialOffer > 0) {
                if (SettingsStore.getOfferValue(this, "trial_opened") == 0) {
                    pendingOffer = true;
                    // The trial product depends on whether the user prefers a single language.
                    boolean bIsAlpha = AppUtils.prefersSingleLanguage(this);
                    purchaseInfo[0] = (bIsAlpha ? "com.fel.one.subscription" : "com.fel.all.subscription");
                    purchaseInfo[1] = "m12t7";
                }
            } else {
                int iOfferLifetimeOne = SettingsStore.getOfferValue(this, "offer_lifetime_one");
                int iOfferLifetime = SettingsStore.getOfferValue(this, "offer_lifetime");
                if (iOfferLifetimeOne > 0 || iOfferLifetime > 0) {
                    boolean bIsAlpha = (iOfferLifetimeOne > iOfferLifetime);
                    int iLifetime = Math.max(iOfferLifetimeOne, iOfferLifetime);
                    if (SettingsStore.getOfferValue(this, "life_time_opened") == 0) {
                        pendingOffer = true;
                        purchaseInfo[0] = bIsAlpha ? "com.fel.one.premium.lifetime" : "com.fel.premium.lifetime";
                        purchaseInfo[1] = SubscriptionManager.getInstance(this).getLifetimePlan(bIsAlpha, iLifetime);
                    }
                } else {
                    int iOffer6Month = SettingsStore.getOfferValue(this, "offer6month");
                    if (iOffer6Month > 0) {
                        if (SettingsStore.getOfferValue(this, "offer6month_opened") == 0) {
                            pendingOffer = true;
                            purchaseInfo[0] = "com.fel.all.subscription";
                            purchaseInfo[1] = "m6d50";
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles an app launch from a notification: logs it, dismisses the
     * notification and applies the daily reminder and onboarding extras.
     */
    public final void handleNotificationIntent() {
        if (getIntent() != null) {
            // Only intents that carry an action and the isNotificationAction extra are treated as
            // notification launches.
            if (getIntent().getAction() != null && getIntent().getBooleanExtra("isNotificationAction", false)) {
                String type = getIntent().getStringExtra("type");
                int id = getIntent().getIntExtra("id", -1);
                int notificationID = getIntent().getIntExtra("notificationID", 0);

                OfferStore analytics = new AppOfferStore();
                // The open event is logged only when both type and id are present, labelled as
                // type_id.
                if (type != null && id != -1) {
                    analytics.logEvent(this, "appnotification_open  ", type + "_" + id, type.toLowerCase());
                }

                FirebaseCrashlytics.getInstance().setCustomKey("vooienrvlev", "open intent: " + notificationID);

                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    // Dismisses the notification that launched the app, using id 0 when the extra
                    // is missing.
                    manager.cancel(notificationID);
                }

                if (type != null && type.equalsIgnoreCase("DAILYREMINDER")) {
                    // A daily reminder copies the stored expression value into expression_prefer
                    // and sets daily_state to 2.
                    analytics.putInt(this, "expression_prefer", analytics.getInt(this, "expression"));
                    analytics.putInt(this, "daily_state", 2);
                }

                String onBoardingValue = getIntent().getStringExtra("on_boarding");
                if (onBoardingValue != null && onBoardingValue.equals("true")) {
                    // App 1 gets onboarding app 7; other apps get 13 or 14 depending on alternate
                    // onboarding.
                    int iApp = AppUtils.getAppId(this) == 1 ? 7 : (AppUtils.usesAlternateOnboarding(this) ? 13 : 14);
                    SettingsStore.setOnboardingApp(this, iApp);
                }
            }
        }
    }

    /**
     * Schedules a trial reminder notification four days from now,
     * once, when the user has no subscription and the offer is allowed.
     *
     * @param context The application context
     */
    public void scheduleTrialReminder(Context context) {
        SubscriptionManager dbHelper = SubscriptionManager.getInstance(context);

        boolean hasSubscription = dbHelper.hasSubscription(AppUtils.getUserId(context));
        boolean trial = SubscriptionManager.getInstance(this).hasPlan("m12t7", false);
        boolean allow = SettingsStore.isOfferAllowed(context, trial);

        // Scheduled at most once per install, and only for users without a subscription who are
        // allowed the trial offer.
        if (!SettingsStore.isTrialReminderScheduled(context)) {
            if (!hasSubscription && allow) {
                // The same id 111 serves as the notification id and as both pending-intent request
                // codes, so rescheduling replaces the earlier one.
                int notificationID = 111;
                String titleToDisplay = context.getString(R.string.trial_reminder_title);
                String contentToDisplay = context.getString(R.string.trial_reminder_text) + "\uD83D\uDD25";
                Notification notificationToDisplay = buildPromoNotification(context, titleToDisplay, contentToDisplay, notificationID);
                Calendar calendar = AppUtils.getCalendar();
                calendar.setTimeInMillis(AppUtils.currentTimeMillis());
                // Adding four days of the month rolls across month ends, so the 29th becomes the
                // 3rd or 2nd of the next month.
                calendar.add(Calendar.DAY_OF_MONTH, 4);
                scheduleNotification(context, notificationToDisplay, notificationID, calendar.getTimeInMillis());
                SettingsStore.setTrialReminderScheduled(context, true);
            }
        }
    }

    /**
     * Processes intent extras from push-notifications or other sources.
     * Extracts and applies URL or promotional codes contained in the intent.
     *
     * @param intent  The intent containing extras to process
     * @param context The application context
     */
    public final void handleExtras(Intent intent, Context context) {
        try {
            if (intent != null && intent.getExtras() != null) {
                Set<String> keys = intent.getExtras().keySet();
                // Every extra key is examined, and keys other than "url" and "offer" are ignored.
                for (String key : keys) {
                    switch (key) {
                        case "url":
                            String url = intent.getExtras().getString(key);
                            // The new-task flag is required because the given context may not be
                            // an activity.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            break;

                        case "offer":
                            // The offer extra is wrapped into a link-style string with the same
                            // parameter name and stored for later.
                            String offer = "https://www.language-app.example/?" + key + "=" + intent.getExtras().getString(key);
                            SettingsStore.saveOfferUrl(context, offer);
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a malformed URL or no handler, is reported without stopping
            // startup.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Builds a notification for promotional offers that opens this activity.
     *
     * @param context  The application context
     * @param sTitle   Title text for the notification
     * @param sMessage Message body for the notification
     * @param id       Unique identifier for the notification
     * @return Configured notification object
     */
    public final Notification buildPromoNotification(Context context, String sTitle, String sMessage, int id) {
        // Posted on the "Promotions" channel; the notification dismisses itself when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Promotions");
        NotificationCompat.Builder notification = builder.setSmallIcon(R.drawable.ic_notify_offer).setAutoCancel(true).setContentTitle(sTitle).setContentText(sMessage).setStyle(new NotificationCompat.BigTextStyle().bigText(sMessage));

        Intent intent = new Intent(context, SplashActivity.class);
        // Tapping relaunches this activity with action "open_store" in a fresh task, carrying the
        // notification id.
        intent.setAction("open_store");
        intent.putExtra(NotificationPublisher.NOTIFICATION_ID_KEY, id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_CANCEL_CURRENT replaces an earlier pending intent with the same id. An explicit
        // mutability flag is required from API 31.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.setContentIntent(pendingIntent);
        return notification.build();
    }

    /**
     * Schedules the notification for the given time if exact alarms are allowed.
     */
    public final void scheduleNotification(Context context, Notification notification, int id, long time) {
        try {
            Intent intent = new Intent(context, NotificationPublisher.class);
            intent.putExtra(NotificationPublisher.NOTIFICATION_ID_KEY, id);
            intent.putExtra(NotificationPublisher.NOTIFICATION_KEY, notification);
            // The alarm broadcasts to NotificationPublisher with both the id and the built
            // notification.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Nothing is scheduled without exact-alarm permission or an AlarmManager, and all
            // errors are ignored.
            boolean canSchedule = AppUtils.canScheduleExactAlarms(context);
            if (alarmManager != null && canSchedule) {
                // RTC does not wake the device, but with allow-while-idle it may still fire during
                // Doze.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, time, broadcast);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the time since midnight of this app start, keeping the last ten.
     *
     * @param context The application context
     */
    public final void recordOpenTime(Context context) {
        long lCurrentTimeStamp = AppUtils.currentTimeMillis();
        Calendar calendar = AppUtils.getCalendar();
        calendar.setTimeInMillis(AppUtils.currentTimeMillis());
        int nextIndex = 0;
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        // The calendar is set back to local midnight, so launchTime is milliseconds since
        // midnight. For example, a launch at 10:30 gives 37,800,000.
        long midnightStamp = calendar.getTimeInMillis();
        long launchTime = lCurrentTimeStamp - midnightStamp;

        SharedPreferences prefs = context.getSharedPreferences("languages_user_in_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int previousIndex = prefs.getInt("last_index", -1);

        // Slots 0 to 9 form a ring. The first call moves from -1 to slot 0 and size 1, and after
        // slot 9 the index wraps to 0 while size stays at 10.
        if (previousIndex + 1 <= 9) {
            if (prefs.getInt("size", 0) < 10) {
                editor.putInt("size", previousIndex + 2);
            }
            nextIndex = previousIndex + 1;
        }
        editor.putInt("last_index", nextIndex);
        editor.putLong("open_app_" + nextIndex, launchTime);
        editor.apply();
    }

    /**
     * Locks rotation when the device has a display cutout in landscape,
     * or when insets are unavailable and the screen type is 0.
     */
    public final void applyCutoutSettings() {
        if (activityRef.get() == null) {
            return;
        }

        // From API 28, a visible cutout while in landscape locks rotation. Missing insets fall
        // back to the screen type 0 rule, which is the only rule on older versions. Rotation is
        // never unlocked here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();

            if (windowInsets != null) {
                if (windowInsets.getDisplayCutout() != null) {
                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        SettingsStore.setLockRotation((Context) activityRef.get(), true);
                    }
                }
            } else if (this.getResources().getInteger(R.integer.screen_type) == 0) {
                SettingsStore.setLockRotation((Context) activityRef.get(), true);
            }
        } else if (this.getResources().getInteger(R.integer.screen_type) == 0) {
            SettingsStore.setLockRotation((Context) activityRef.get(), true);
        }
    }

    /**
     * Task that runs the app initialization.
     */
    public static class InitTask extends BackgroundTask {
        /**
         * Weak reference to the activity, so a pending task does not hold it alive.
         */
        public final WeakReference activityRef;

        /**
         * Constructor that creates a weak reference to prevent memory leaks.
         *
         * @param activity The parent SplashActivity
         */
        public InitTask(SplashActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public Object runTask(Object[] params) {
            // The incoming parameters are cast to Void[] for runInit.
            return runInit((Void[]) params);
        }

        public Void runInit(Void... params) {
            // Skipped when the activity is gone or finishing. Otherwise full initialisation runs,
            // then the cache flag is reset.
            if (activityRef.get() != null && !((SplashActivity) activityRef.get()).isFinishing()) {
                ((SplashActivity) activityRef.get()).initializeApp();
                ((SplashActivity) activityRef.get()).clearCacheFlag();
            }
            return null;
        }
    }

    /**
     * Task that loads the app's databases step by step (333, then 2, then 3).
     */
    public static class DataLoadTask extends BackgroundTask {
        /**
         * Weak reference to the activity, checked again before each step and each result.
         */
        public final WeakReference activityRef;
        /**
         * Copied at construction; handleResult passes it on to each new step.
         */
        public final boolean firstLaunch;

        /**
         * Constructor that creates a weak reference to prevent memory leaks.
         *
         * @param activity    The parent SplashActivity
         * @param firstLaunch The activity's first-launch flag
         */
        public DataLoadTask(SplashActivity activity, boolean firstLaunch) {
            activityRef = new WeakReference(activity);
            this.firstLaunch = firstLaunch;
        }

        @Override
        public Object runTask(Object[] params) {
            return loadStep((Integer[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            handleResult((Integer) result);
        }

        public Integer loadStep(Integer... params) {
            // The parameter selects the step: 333 prepares courses (50%), 2 records open time,
            // words and config (75%), and 3 handles phrases, migrations and scheduling (90%).
            switch (params[0]) {
                case 333:
                    if (activityRef.get() != null && !((SplashActivity) activityRef.get()).isFinishing()) {
                        loadCourses();
                        ((SplashActivity) activityRef.get()).postProgress(50);
                    }
                    // The step id is returned even when the work was skipped, and handleResult
                    // checks the activity again.
                    return 333;

                case 2:
                    if (activityRef.get() != null && !((SplashActivity) activityRef.get()).isFinishing()) {
                        ((SplashActivity) activityRef.get()).recordOpenTime((Context) activityRef.get());
                        loadWords();
                        new ConfigHelper().fetch((Activity) activityRef.get());
                        ((SplashActivity) activityRef.get()).postProgress(75);
                    }
                    return 2;

                case 3:
                    if (activityRef.get() != null && !((SplashActivity) activityRef.get()).isFinishing()) {
                        loadPhrases();
                        migrateProgress();
                        // A first launch has no old data, so it is only marked cleaned. Returning
                        // users run the language copy and the old database cleanup.
                        if (firstLaunch) {
                            SettingsStore.setOldDataCleaned((Context) activityRef.get());
                        } else {
                            ((SplashActivity) activityRef.get()).migrateLanguages((Context) activityRef.get());
                            ((SplashActivity) activityRef.get()).deleteOldDatabases((Context) activityRef.get());
                        }

                        WorkScheduler scheduler = new WorkScheduler();
                        scheduler.scheduleSync((Context) activityRef.get());
                        scheduler.scheduleBackup((Context) activityRef.get());

                        if (AppUtils.isSignedIn((Context) activityRef.get())) {
                            // The job with id 52 is scheduled only for signed-in users.
                            scheduler.scheduleJob((Context) activityRef.get(), 52);
                        }
                        ((SplashActivity) activityRef.get()).postProgress(90);
                    }
                    return 3;
            }
            // Unknown steps return -1, which handleResult ignores.
            return -1;
        }

        public void handleResult(Integer result) {
            super.onPostExecute(result);
            // Each finished step is recorded as a Crashlytics custom key.
            FirebaseCrashlytics.getInstance().setCustomKey("onPostExec", result + " ");

            switch (result) {
                case 333:
                    // The activity's current task (this one) is cancelled and replaced by a new
                    // task for the next step, so onDestroy always reaches the running step.
                    if (activityRef.get() != null && !((SplashActivity) activityRef.get()).isFinishing()) {
                        ((SplashActivity) activityRef.get()).dataTask.cancel();
                        ((SplashActivity) activityRef.get()).dataTask = new SplashActivity.DataLoadTask((SplashActivity) activityRef.get(), firstLaunch);
                        ((SplashActivity) activityRef.get()).dataTask.execute(new Integer[]{2});
                    }
                    break;

                case 2:
                    if (activityRef.get() != null && !((SplashActivity) activityRef.get()).isFinishing()) {
                        ((SplashActivity) activityRef.get()).dataTask.cancel();
                        ((SplashActivity) activityRef.get()).dataTask = new SplashActivity.DataLoadTask((SplashActivity) activityRef.get(), firstLaunch);
                        ((SplashActivity) activityRef.get()).dataTask.execute(new Integer[]{3});
                    }
                    break;

                case 3:
                    // After the last step, ready stops startDataLoad from restarting the chain,
                    // and startup continues on.
                    if (activityRef.get() != null && !((SplashActivity) activityRef.get()).isFinishing()) {
                        ((SplashActivity) activityRef.get()).ready = true;
                        ((SplashActivity) activityRef.get()).proceedToNextScreen();
                    }
                    break;
            }
        }

        /**
         * Prepares the courses database and records whether it is ready.
         */
        public final void loadCourses() {
            if (activityRef.get() == null) {
                return;
            }

            // Returning users have the database prepared first; first launches skip this.
            if (!firstLaunch) {
                AppUtils.prepareDatabase((Context) activityRef.get(), "Courses.db", true);
            }

            boolean coursesUpdate = false;
            // A stored version below 16 forces a new unpack even if the database is marked ready.
            // For example, version 15 unpacks again.
            if (SettingsStore.getCoursesDbVersion((Context) activityRef.get()) < 16) {
                SettingsStore.updateCoursesDbVersion((Context) activityRef.get());
                coursesUpdate = true;
            }

            boolean courses = SettingsStore.isCoursesDbReady((Context) activityRef.get());
            if (!courses || coursesUpdate) {
                courses = database.BaseDatabase.unpack((Context) activityRef.get(), "Courses.db");
                // On success, ready and the version are recorded. On failure, ready is false, so
                // the next launch tries again.
                if (courses) {
                    SettingsStore.setCoursesDbReady((Context) activityRef.get(), true);
                    SettingsStore.updateCoursesDbVersion((Context) activityRef.get());
                } else {
                    SettingsStore.setCoursesDbReady((Context) activityRef.get(), false);
                }
            }
        }

        /**
         * Prepares the phrases database, records whether it is ready
         * and saves the default phrase categories once.
         */
        public final void loadPhrases() {
            if (activityRef.get() == null) {
                return;
            }

            if (!firstLaunch) {
                AppUtils.prepareDatabase((Context) activityRef.get(), "FEL_Phrases.db", true);
            }

            boolean phrasesUpdate = false;
            // Same scheme as courses, with version 30 as the threshold for forcing an unpack.
            if (SettingsStore.getPhrasesDbVersion((Context) activityRef.get()) < 30) {
                SettingsStore.updatePhrasesDbVersion((Context) activityRef.get());
                phrasesUpdate = true;
            }

            boolean phrases = SettingsStore.isPhrasesDbReady((Context) activityRef.get());
            if (!phrases || phrasesUpdate) {
                phrases = database.BaseDatabase.unpack((Context) activityRef.get(), "FEL_Phrases.db");
                if (phrases) {
                    try {
                        SettingsStore.setPhrasesDbReady((Context) activityRef.get(), true);
                        SettingsStore.updatePhrasesDbVersion((Context) activityRef.get());
                        // Only returning users get the phrases-ready flag after a fresh unpack.
                        // Without an unpack the flag is set to false.
                        if (!firstLaunch) {
                            AppUtils.setPhrasesReady((Context) activityRef.get(), true);
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    SettingsStore.setPhrasesDbReady((Context) activityRef.get(), false);
                }
            } else {
                AppUtils.setPhrasesReady((Context) activityRef.get(), false);
            }

            // Default phrase categories are saved once, and only after the phrases database is
            // ready.
            if (!SettingsStore.arePhraseCategoriesSaved((Context) activityRef.get())) {
                if (SettingsStore.isPhrasesDbReady((Context) activityRef.get())) {
                    ((SplashActivity) activityRef.get()).saveDefaultCategories((Context) activityRef.get(), 3);
                    SettingsStore.setPhraseCategoriesSaved((Context) activityRef.get());
                }
            }
        }

        /**
         * Prepares the words database, records whether it is ready
         * and saves the default word categories once.
         */
        public final void loadWords() {
            if (activityRef.get() == null) {
                return;
            }

            if (!firstLaunch) {
                AppUtils.prepareDatabase((Context) activityRef.get(), "FEL_Words.db", true);
            }

            boolean wordsUpdate = false;
            // Same scheme, with version 34 as the threshold for words.
            if (SettingsStore.getWordsDbVersion((Context) activityRef.get()) < 34) {
                SettingsStore.updateWordsDbVersion((Context) activityRef.get());
                wordsUpdate = true;
            }

            boolean words = SettingsStore.isWordsDbReady((Context) activityRef.get());
            if (!words || wordsUpdate) {
                words = database.BaseDatabase.unpack((Context) activityRef.get(), "FEL_Words.db");
                if (words) {
                    try {
                        SettingsStore.setWordsDbReady((Context) activityRef.get(), true);
                        SettingsStore.updateWordsDbVersion((Context) activityRef.get());
                        // Only returning users get the words-ready flag after a fresh unpack.
                        // Without an unpack the flag is set to false.
                        if (!firstLaunch) {
                            AppUtils.setWordsReady((Context) activityRef.get(), true);
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    SettingsStore.setWordsDbReady((Context) activityRef.get(), false);
                }
            } else {
                AppUtils.setWordsReady((Context) activityRef.get(), false);
            }

            // Default word categories are saved once, after the words database is ready.
            if (!SettingsStore.areWordCategoriesSaved((Context) activityRef.get())) {
                if (SettingsStore.isWordsDbReady((Context) activityRef.get())) {
                    ((SplashActivity) activityRef.get()).saveDefaultCategories((Context) activityRef.get(), 2);
                    SettingsStore.setWordCategoriesSaved((Context) activityRef.get());
                }
            }
        }

        /**
         * For stored database versions 1 to 21, moves the inAppDuration rows and the
         * progress tables from the current database into the attached D_ and P_ databases.
         */
        public final void migrateProgress() {
            // Getting the previous database version used within the app.
            int iLastVersion = SettingsStore.getLastDbVersion((Context) activityRef.get());

            // Only stored versions 1 to 21 migrate, and only when inAppDuration has rows. The
            // progress tables are moved only in that same case.
            if (iLastVersion > 0 && iLastVersion <= 21) {

                // A query to check for any existing records in the inAppDuration table.
                String SQL = "Select count() from inAppDuration";
                boolean makeMigration = false;
                Cursor countCursor = database.UserDatabase.getInstance((Context) activityRef.get()).rawQuery(SQL);

                // Migrate only when the inAppDuration table has rows.
                if (countCursor != null) {
                    if (countCursor.getCount() > 0) {
                        countCursor.moveToFirst();
                        makeMigration = (countCursor.getInt(0) > 0);
                    }
                    countCursor.close();
                }

                if (makeMigration) {

                    // Name of the target database: "D_" plus the user's database name without ".db".
                    String durationDBName = "D_" + SettingsStore.getUserDbName((Context) activityRef.get()).replace(".db", "");

                    database.BaseDatabase oDB = database.UserDatabase.getInstance((Context) activityRef.get());

                    if (oDB != null) {

                        // Attaching the target database.
                        oDB.attach((Context) activityRef.get(), durationDBName);

                        try {
                            // Copy and delete share one transaction. If either throws,
                            // endTransaction runs without the success mark and SQLite rolls both
                            // back.
                            oDB.db.beginTransaction();

                            // Copying rows into the attached database.
                            String sql = "INSERT INTO " + durationDBName + ".inAppDuration SELECT * FROM inAppDuration";
                            oDB.execSql(sql);

                            // Removing the copied rows here.
                            String deleteTable = "DELETE FROM inAppDuration";
                            oDB.execSql(deleteTable);

                            oDB.db.setTransactionSuccessful();
                        } catch (Exception ignored) {
                        } finally {
                            if (oDB.db.inTransaction()) {
                                oDB.db.endTransaction();
                            }
                        }
                        // Detaching the target database.
                        oDB.detach((Context) activityRef.get(), durationDBName);

                        // Name of the progress database: "P_" plus the user's database name without ".db".
                        String progressDBName = "P_" + SettingsStore.getUserDbName((Context) activityRef.get()).replace(".db", "");

                        // Attaching the progress database.
                        oDB.attach((Context) activityRef.get(), progressDBName);

                        try {
                            // A separate transaction, so the durations stay moved even if the
                            // progress copy rolls back.
                            oDB.db.beginTransaction();

                            // Copying rows into the attached database.
                            String sql = "INSERT INTO " + progressDBName + ".levelProgress SELECT * FROM levelProgress";
                            oDB.execSql(sql);

                            sql = "INSERT INTO " + progressDBName + ".totalProgress SELECT * FROM totalProgress";
                            oDB.execSql(sql);

                            sql = "INSERT INTO " + progressDBName + ".dashboardProgress SELECT * FROM dashboardProgress";
                            oDB.execSql(sql);

                            // Removing the copied rows here.
                            String deleteTable = "DELETE FROM levelProgress";
                            oDB.execSql(deleteTable);

                            deleteTable = "DELETE FROM totalProgress";
                            oDB.execSql(deleteTable);

                            deleteTable = "DELETE FROM dashboardProgress";
                            oDB.execSql(deleteTable);

                            oDB.db.setTransactionSuccessful();
                        } catch (Exception ignored) {
                        } finally {
                            if (oDB.db.inTransaction()) {
                                oDB.db.endTransaction();
                            }
                        }
                        // SQLite runs VACUUM only outside a transaction.
                        oDB.execSql("VACUUM");

                        // Detaching the progress database.
                        oDB.detach((Context) activityRef.get(), progressDBName);
                    }
                }
            }
        }
    }
}
