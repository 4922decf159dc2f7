/*
 * Runs the app's home screen: a bottom bar whose item ids home, learn, favorite, tools and more
 * each map to a fragment tagged "dash_bottom_fragment_" plus the id, and overlays such as course
 * lists, menu pages, search and photo that are added to flFragmentContainer. Other screens steer
 * it by posting MainEvent flags on EventBus, which onMessageEvent turns into tab switches,
 * overlays, banners, downloads and promos. selectedTab is the shared state: the tab-opening
 * methods set it, the back handler and promo logic read it, and it is saved in onSaveInstanceState
 * and read back in onCreate before initializeBottomNavigation. A tap on the bar is acted on 150 ms
 * later, and onCreate posts more startup work at 1.5, 3 and 5.555 seconds.
 */
package com.norvotix.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.Purchase;
import com.norvotix.R;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.InAppNotificationService;
import com.norvotix.utils.LocalNotificationManager;
import com.norvotix.utils.NotificationPublisher;
import com.norvotix.utils.OfferData;
import com.norvotix.utils.SettingsStore;
import com.norvotix.utils.SupportHelper;
import com.norvotix.widgets.BottomNavigationBehavior;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.microsoft.clarity.Clarity;
import com.microsoft.clarity.ClarityConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import animation.BaseAnimation;
import animation.Easing;
import animation.FadeAnimation;
import animation.ViewAnimator;

import cache.AlphabetCache;
import cache.AudioCache;
import cache.GameCache;
import cache.ImageCache;
import cache.LevelCache;
import cache.PhraseCache;
import cache.WordCache;

import challenge.ChallengeManager;

import courses.CoursesListFragment;
import courses.CoursesMainFragment;

import dashboard.DashboardFragment;

import data.DeviceInfoStore;
import data.ProgressRepository;

import dialogs.FeedbackDialog;
import dialogs.LoadingDialog;
import dialogs.MessageDialog;
import dialogs.PromoManager;

import events.MainEvent;

import favorites.FavoriteSearchFragment;

import favoritestab.FavoritesFragment;
import favoritestab.FavoritesListFragment;

import helpers.LifecycleHelper;
import helpers.PressEffect;
import helpers.RemoteConfigHelper;
import helpers.StartupHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

import learn.LearnFragment;

import menu.MenuFragment;

import notifications.NotificationHelper;
import notifications.ReverseTrialOfferFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import overview.OverviewFragment;

import performance.PhotoFragment;

import prefs.PrefKeys;

import progress.CourseProgress;

import reload.LanguageEvent;

import review.ReviewManager;

import screens.MenuScreenFragment;

import status.StatusEvent;

import store.OfferManager;
import store.SyncManager;

import tools.ToolsNotifier;

import toolstab.ToolsFragment;

import zendesk.support.RequestProvider;
import zendesk.support.RequestUpdates;
import zendesk.support.Support;

/**
 * Implements the bar's item-selected listener itself; setupBottomNavigation registers this
 * activity with setOnItemSelectedListener, so every setSelectedItemId call in this class runs
 * onNavigationItemSelected.
 */
public class MainActivity extends BaseActivity implements NavigationBarView.OnItemSelectedListener, ComponentCallbacks2 {
    /**
     * Attached in onCreate and released in onDestroy, so it lives as long as the activity.
     */
    public LifecycleHelper lifecycleHelper;
    /**
     * The home tab fragment; created lazily in resetToDashboard or recovered by tag after a
     * restore. The tab-switch methods hide the home fragment only while this is non-null and the
     * tagged fragment is added.
     */
    public DashboardFragment dashboardFragment;
    /**
     * Set in setupLanguageButton, which refreshLayoutDirection runs during onCreate;
     * openCoursesList and flag 4 dereference it and change its tag, so they depend on that call
     * having happened first.
     */
    public ImageView flagImage;
    /**
     * Premium state for the current language; read again in onCreate, onResume and
     * refreshPremiumStatus, and passed to LocalNotificationManager and to in-app message
     * suppression.
     */
    public boolean hasPremium;
    public PromoManager promoManager;
    /**
     * Together with lastLayoutDirection, the last configuration seen; onConfigurationChanged only
     * rebuilds the menu bar when one of the two differs.
     */
    public int lastOrientation;
    public int lastLayoutDirection;
    /**
     * Looked up again with findViewById in most methods before use, so a newly inflated bar after
     * a configuration change is picked up.
     */
    public BottomNavigationView bottomNavigation;
    /**
     * -1 means no unread support request is known. fetchSupportUpdates sets it to the number of
     * updated requests; flag 1 opens that ticket when it is not -1 and then resets it together
     * with requestId.
     */
    public int unreadRequestCount = -1;
    public String requestId = null;
    /**
     * Bundle key under which onSaveInstanceState stores selectedTab and onCreate reads it back.
     */
    public final String argumentKey;
    /**
     * True until the end of the first onResume; the tab handlers and resetToDashboard use it to
     * reload a tab's fragment even when selectedTab already names that tab, and onStart uses it to
     * log the app open once.
     */
    public boolean isFirstLaunch;
    /**
     * Set by flag 38 and carried across recreation in the saved state. While true, showPromo
     * returns at once and a restore onto the more tab keeps the bar hidden for 300 ms; onResume
     * clears it after using it.
     */
    public boolean applyAppearance;
    /**
     * Set by flag 44; while it is set, showPromo on the home tab also asks for the appearance tip.
     */
    public boolean offerPending;
    /**
     * Blocks a second purchase launch from the trial banner until the billing listener reports
     * success or an error.
     */
    public boolean purchaseInProgress;

    /**
     * With sticky = true, EventBus also hands this method the latest MainEvent posted with
     * postSticky when the activity registers in onStart; ThreadMode.MAIN runs it on the UI thread
     * whatever thread posted the event. Flags without a case fall to default and do nothing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MainEvent event) {
        if (event != null) {
            // The flag is stored as a Crashlytics custom key so a crash report shows the last
            // event this switch handled.
            FirebaseCrashlytics.getInstance().setCustomKey("trgtregfgdytr", "flag: " + event.getFlag());
            switch (event.getFlag()) {
                case 0: {
                    // Marks the stored support request as read with the stored unread count; both
                    // come from fetchSupportUpdates and may still be null and -1.
                    if (Support.INSTANCE.provider() != null) {
                        RequestProvider requestProvider = Support.INSTANCE.provider().requestProvider();
                        if (requestProvider != null) {
                            requestProvider.markRequestAsRead(requestId, unreadRequestCount);
                        }
                    }
                    break;
                }
                case 1: {
                    // Network type 0 is treated as offline, which shows the no-connection dialog
                    // instead of any support screen.
                    if (AppUtils.getNetworkType(this) != 0) {
                        SupportHelper supportHelper = new SupportHelper(this);
                        // With a known unread request, the ticket is opened directly and the pair
                        // is reset, so the next flag 1 opens general support unless
                        // fetchSupportUpdates finds new replies.
                        if (unreadRequestCount != -1) {
                            FirebaseCrashlytics.getInstance().setCustomKey("njrer", "open ticket");
                            supportHelper.openTicket(this, requestId, unreadRequestCount);
                            unreadRequestCount = -1;
                            requestId = null;
                        } else {
                            FirebaseCrashlytics.getInstance().setCustomKey("njrer", "openZendeskSupport");
                            supportHelper.openSupport(this);
                        }
                    } else {
                        new MessageDialog().show(this, getResources().getString(R.string.no_connection_title),
                                getResources().getString(R.string.no_connection_message));
                    }
                    break;
                }
                case 3: {
                    // The event's action rides on the tools item's intent;
                    // onNavigationItemSelected reads and removes it and passes it to
                    // showToolsFragment. For example, action 5 becomes the "action" argument of
                    // the new ToolsFragment. Nothing happens when tools is already the current
                    // tab.
                    if (selectedTab != R.id.dash_menu_tools && bottomNavigation != null) {
                        Intent intent = new Intent();
                        intent.putExtra("action", event.getAction());

                        if (bottomNavigation.getMenu().findItem(R.id.dash_menu_tools) != null)
                            bottomNavigation.getMenu().findItem(R.id.dash_menu_tools).setIntent(intent);

                        bottomNavigation.setSelectedItemId(R.id.dash_menu_tools);
                    }
                    break;
                }
                case 4: {
                    // The flag image turns into a back arrow tagged "back" while the main courses
                    // overlay is open; handleBackPressed removes that overlay.
                    flagImage.setImageResource(R.drawable.ic_back);
                    flagImage.setTag("back");
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                    transaction.add(R.id.flFragmentContainer, new CoursesMainFragment(), "courses_main_fragment").commit();
                    hideBottomNavigation();
                    break;
                }
                case 5:
                    // Flags 5, 10, 11, 30 and 31 all open the full course list for the current
                    // language and differ only in the state, fullScreen and nativeToUser values
                    // passed to CoursesListFragment; 30 and 31 leave the bar as it is.
                    openCoursesList(AppUtils.getLanguageId(this), 2, true, false);
                    hideBottomNavigation();
                    break;
                case 6:
                    hideBottomNavigation();
                    break;
                case 7:
                    // The bar comes back only when no favorite search overlay is open, since that
                    // overlay covers the bar area.
                    if (getSupportFragmentManager().findFragmentByTag("fav_search_frag") == null) {
                        showBottomNavigation();
                    }
                    break;
                case 8:
                    FirebaseCrashlytics.getInstance().setCustomKey("viherveuihrwei", "FLAG_CHANGE_LANGUAGE ");
                    // A language change mirrors layout direction, re-selects the saved tab through
                    // the restore path and updates the toolbar.
                    refreshLayoutDirection();
                    initializeBottomNavigation(true);
                    updateToolbar();
                    break;
                case 9:
                    refreshLayoutDirection();
                    break;
                case 10:
                    openCoursesList(AppUtils.getLanguageId(this), 2, true, true);
                    hideBottomNavigation();
                    break;
                case 11:
                    openCoursesList(AppUtils.getLanguageId(this), 3, true, true);
                    hideBottomNavigation();
                    break;
                case 12:
                    openMenuWithAction(18, event.getAction());
                    break;
                case 13: {
                    // Setting selectedTab to home before selecting favorites makes both the
                    // listener's check and openFavoritesFragment's check see a different tab, so
                    // the favorites fragment is rebuilt with the new action even if favorites was
                    // already current.
                    bottomNavigation = findViewById(R.id.dashBottomNavView_fl);
                    if (bottomNavigation != null) {
                        Intent intent = new Intent();
                        intent.putExtra("action", event.getAction());

                        if (bottomNavigation.getMenu().findItem(R.id.dash_menu_favorite) != null)
                            bottomNavigation.getMenu().findItem(R.id.dash_menu_favorite).setIntent(intent);

                        selectedTab = R.id.dash_menu_home;
                        bottomNavigation.setSelectedItemId(R.id.dash_menu_favorite);
                    }
                    break;
                }
                case 17:
                    showPromo(false);
                    break;
                case 18: {
                    // An existing learn fragment opens its section at once. Otherwise the learn
                    // tab is selected and the section is tried again after 2000 ms, giving the 150
                    // ms deferred tab switch and the fragment commit time to run; if the fragment
                    // is still missing then, nothing happens.
                    FragmentManager manager = getSupportFragmentManager();
                    Fragment learnFragment = manager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_learn);
                    if (learnFragment != null) {
                        ((LearnFragment) learnFragment).openSection(false);
                    } else {
                        bottomNavigation = findViewById(R.id.dashBottomNavView_fl);

                        if (bottomNavigation != null) {
                            bottomNavigation.setSelectedItemId(R.id.dash_menu_learn);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Fragment learnFragment = manager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_learn);
                                    if (learnFragment != null) {
                                        ((LearnFragment) learnFragment).openSection(false);
                                    }
                                }
                            }, 2000);
                        }
                    }
                    break;
                }
                case 19:
                    openMenuPage(16);
                    break;
                case 20:
                    openMenuPage(24);
                    break;
                case 21: {
                    // Shows the payment warning banner. It starts invisible with alpha 0, is made
                    // VISIBLE so it can be measured, and is expanded from height 0 to its measured
                    // height after layout, fading in as it grows.
                    View banner = findViewById(R.id.warningTop_cl);
                    TextView warningTimer = findViewById(R.id.warningTopTimer_tv);
                    FirebaseCrashlytics.getInstance().setCustomKey("reinvrilevre",
                            "FLAG_SHOW_WARNING_STORE: " + event.getDate() + " " + event.getAction());

                    if (banner != null && warningTimer != null) {
                        banner.setVisibility(View.INVISIBLE);
                        banner.setAlpha(0f);

                        TextView warningTitle = banner.findViewById(R.id.warningTopTitle_tv);

                        // A positive date is formatted as day.month.year for the warning text; 0
                        // or a negative value passes null, leaving the wording to
                        // AppUtils.getWarningText.
                        String stringDate = event.getDate() > 0L ? AppUtils.formatDate(event.getDate(), "dd.MM.yyyy") : null;

                        warningTitle.setText(AppUtils.getWarningText(this, event.getAction(), stringDate));

                        warningTimer.setText(getResources().getString(R.string.payment_warning_button));

                        View closeButton = banner.findViewById(R.id.warningClose_ll);

                        banner.setVisibility(View.VISIBLE);
                        // The measured height is only known after the next layout pass, so the
                        // expand animation is posted to the banner instead of started here.
                        banner.post(new Runnable() {
                            @Override
                            public void run() {
                                animateBanner(MainActivity.this, banner, 0, banner.getMeasuredHeight());
                            }
                        });

                        // Closing stores the dismissal time and collapses the banner to 0, which
                        // ends with it GONE.
                        new PressEffect(closeButton, true).setClickListener(new PressEffect.ClickListener() {
                            @Override
                            public boolean onClick(View v) {
                                SettingsStore.setWarningDismissedAt(MainActivity.this, AppUtils.currentTimeMillis());
                                animateBanner(MainActivity.this, banner, banner.getMeasuredHeight(), 0);
                                return false;
                            }
                        });

                        // The timer button dismisses the same way and then posts flag 3, which
                        // switches to the tools tab.
                        new PressEffect(warningTimer, true).setClickListener(new PressEffect.ClickListener() {
                            @Override
                            public boolean onClick(View v) {
                                SettingsStore.setWarningDismissedAt(MainActivity.this, AppUtils.currentTimeMillis());
                                animateBanner(MainActivity.this, banner, banner.getMeasuredHeight(), 0);
                                EventBus.getDefault().post(new MainEvent(3));
                                return false;
                            }
                        });

                        // Marks the banner as shown; onDestroy resets this flag.
                        SettingsStore.setWarningBannerShown(this, true);
                    }
                    break;
                }
                case 22:
                    hideWarningBanner();
                    break;
                case 23:
                    hideTrialBanner();
                    break;
                case 24:
                    // Only records that a refresh is wanted; the flag is read outside this switch.
                    pendingRefresh = true;
                    break;
                case 25:
                    postCartBadgeUpdate();
                    break;
                case 30:
                    openCoursesList(AppUtils.getLanguageId(this), 2, false, false);
                    break;
                case 31:
                    openCoursesList(AppUtils.getLanguageId(this), 3, false, false);
                    break;
                case 32:
                    refreshTrialBanner();
                    break;
                case 34: {
                    // One loading dialog is shared by all four download callbacks: onDownloading
                    // shows it and the other three dismiss it. The callbacks may run off the main
                    // thread, so each one hops to runOnUiThread before touching views.
                    LoadingDialog loadingDialog = new LoadingDialog();

                    ChallengeManager challengeManager = new ChallengeManager();
                    challengeManager.setDownloadListener(new ChallengeManager.DownloadListener() {
                        @Override
                        public void onError(String error) {
                            FirebaseCrashlytics.getInstance().log("Challenge-> onErrorDownload: " + error);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();

                                    new MessageDialog().show(MainActivity.this,
                                            getResources().getString(R.string.challenge_error_title), error);
                                }
                            });
                        }

                        @Override
                        public void onDataExists() {
                            FirebaseCrashlytics.getInstance().log("Challenge-> dataExist, checkAndOpenChallenge");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    openChallengeIfReady(MainActivity.this);
                                }
                            });
                        }

                        @Override
                        public void onDownloaded() {
                            FirebaseCrashlytics.getInstance().log("Challenge-> onDownloaded: checkAndOpenChallenge");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    openChallengeIfReady(MainActivity.this);
                                }
                            });
                        }

                        @Override
                        public void onDownloading() {
                            FirebaseCrashlytics.getInstance().log("Challenge-> onDownloading: showProgressDialog");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.show(MainActivity.this);
                                }
                            });
                        }
                    });

                    challengeManager.download(this, AppUtils.getLanguageId(this));
                    break;
                }
                case 36: {
                    // Same pattern as flag 13 for the learn tab, with the fixed action 15 passed
                    // through the learn item's intent.
                    bottomNavigation = findViewById(R.id.dashBottomNavView_fl);
                    if (bottomNavigation != null) {
                        Intent intent = new Intent();
                        intent.putExtra("action", 15);

                        if (bottomNavigation.getMenu().findItem(R.id.dash_menu_learn) != null)
                            bottomNavigation.getMenu().findItem(R.id.dash_menu_learn).setIntent(intent);

                        selectedTab = R.id.dash_menu_home;
                        bottomNavigation.setSelectedItemId(R.id.dash_menu_learn);
                    }
                    break;
                }
                case 37: {
                    // The menu screen overlay uses the "menu_without_menu" tag, as
                    // openMenuWithAction does, so showDashboardWithFlag removes either of them.
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                    transaction.add(R.id.flFragmentContainer, new MenuScreenFragment(), "menu_without_menu").commit();
                    hideBottomNavigation();
                    break;
                }
                case 38:
                    applyAppearance = true;
                    break;
                case 40:
                    openMenuWithAction(4, event.getAction());
                    break;
                case 41:
                    refreshMenuIcon();
                    break;
                case 42:
                    refreshTrialVisibility();
                    break;
                case 43:
                    // The support reply prompt is only shown when a PromoManager exists, which
                    // onCreate provides.
                    if (promoManager != null) {
                        promoManager.showSupportReply(this);
                    }
                    break;
                case 44:
                    offerPending = true;
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StatusEvent event) {
        if (event != null && event.getStatus() == StatusEvent.COMPLETED.intValue()) {
            LocalNotificationManager.getInstance(this, ProgressRepository.getInstance(this).hasPremium(AppUtils.getLanguageId(this)))
                    .updatePremium(false);

            if (promoManager != null && !promoManager.isShowing()) {
                if ((selectedTab == R.id.dash_menu_home || selectedTab == -1) && !hasReverseTrialIntent()) {
                    promoManager.showTrialOffer(this);
                }
            }
        }
    }

    /**
     * argumentKey is fixed here, so the saved tab is stored and read under "main_argument_1".
     */
    public MainActivity() {
        argumentKey = "main_argument_1";
        isFirstLaunch = true;
        applyAppearance = false;
        offerPending = false;
        purchaseInProgress = false;
    }

    /**
     * These static helpers let the anonymous Runnables and listeners in this class reach its
     * fields and methods through MainActivity.this; each one only reads, writes or calls the
     * member it names.
     */
    public static String getRequestId(MainActivity activity) {
        return activity.requestId;
    }

    public static BottomNavigationView getBottomNavigation(MainActivity activity) {
        return activity.bottomNavigation;
    }

    public static PromoManager getPromoManager(MainActivity activity) {
        return activity.promoManager;
    }

    public static boolean isFirstLaunchOf(MainActivity activity) {
        return activity.isFirstLaunch;
    }

    public static boolean hasPremiumOf(MainActivity activity) {
        return activity.hasPremium;
    }

    public static boolean isPurchasing(MainActivity activity) {
        return activity.purchaseInProgress;
    }

    public static void setUnreadCount(MainActivity activity, int unreadCount) {
        activity.unreadRequestCount = unreadCount;
    }

    public static void setRequestIdOf(MainActivity activity, String requestId) {
        activity.requestId = requestId;
    }

    public static void setPurchasing(MainActivity activity, boolean purchasing) {
        activity.purchaseInProgress = purchasing;
    }

    public static void animateBanner(MainActivity activity, View v, int start, int end) {
        activity.animateViewHeight(v, start, end);
    }

    public static void openChallengeIfReady(MainActivity activity) {
        activity.showPendingDialog();
    }

    public static void triggerReviewPrompt(MainActivity activity) {
        activity.showReviewPrompt();
    }

    public static void closeTrialBanner(MainActivity activity) {
        activity.hideTrialBanner();
    }

    public static boolean isReverseTrialOpen(MainActivity activity) {
        return activity.hasReverseTrialIntent();
    }

    public static void runPendingPurchaseCheck(MainActivity activity, Context context) {
        activity.checkPendingPurchases(context);
    }

    public static void runNotificationSetup(MainActivity activity) {
        activity.scheduleNotifications();
    }

    public static void runTrialBannerRefresh(MainActivity activity) {
        activity.refreshTrialBanner();
    }

    public static void openToolsTab(MainActivity activity, int action) {
        activity.showToolsFragment(action);
    }

    public static void openFavoritesTab(MainActivity activity, int action) {
        activity.openFavoritesFragment(action);
    }

    public static void openLearnTab(MainActivity activity, int action) {
        activity.openLearnFragment(action);
    }

    /**
     * With isRestore false the home item is selected, and the listener then runs resetToDashboard
     * 150 ms later. With isRestore true the saved tab is selected again, except that a restore
     * onto the more tab with applyAppearance set keeps the bar invisible and, after 300 ms, lets
     * the behavior put it back before removing the behavior. Layout direction is applied last in
     * both cases.
     */
    public final void initializeBottomNavigation(boolean isRestore) {
        FirebaseCrashlytics.getInstance().setCustomKey("viherveuihrwei", "initializeBottomNavigationBar " + isRestore);

        bottomNavigation = findViewById(R.id.dashBottomNavView_fl);

        if (!isRestore) {
            bottomNavigation.setSelectedItemId(R.id.dash_menu_home);
        } else {
            if (selectedTab == R.id.dash_menu_more && applyAppearance) {
                bottomNavigation.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The behavior is created if missing only so restore can be called on it;
                        // removing it afterwards leaves the bar fixed while the more tab is shown.
                        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) getBottomNavigation(MainActivity.this).getLayoutParams();
                        if (layoutParams.getBehavior() == null) {
                            layoutParams.setBehavior(new BottomNavigationBehavior());
                        }

                        if (layoutParams.getBehavior() instanceof BottomNavigationBehavior)
                            ((BottomNavigationBehavior) layoutParams.getBehavior()).restore(getBottomNavigation(MainActivity.this));

                        layoutParams.setBehavior(null);
                        getBottomNavigation(MainActivity.this).setLayoutParams(layoutParams);
                        getBottomNavigation(MainActivity.this).setVisibility(View.VISIBLE);
                    }
                }, 300);
            } else {
                bottomNavigation.setSelectedItemId(selectedTab);
            }
        }

        bottomNavigation.setLayoutDirection(AppUtils.isRtl(this) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }

    public void setupLanguageButton() {
        RelativeLayout toolbarFlag = findViewById(R.id.toolbarFlag_rl);
        flagImage = findViewById(R.id.dashboardAppbarFlag_iv);

        int languageId = AppUtils.getLanguageId(this);
        // The flag drawable is found by name from the language id, so language 16 loads "flag_16".
        flagImage.setImageResource(AppUtils.getDrawableId(this, "flag_" + languageId));

        toolbarFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays unclickable for 500 ms after a tap so quick double taps cannot
                // add the courses overlay twice.
                toolbarFlag.setClickable(false);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                transaction.add(R.id.flFragmentContainer, new CoursesMainFragment(), "courses_main_fragment").commit();
                hideBottomNavigation();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toolbarFlag.setClickable(true);
                    }
                }, 500);
            }
        });
    }

    /**
     * Lets background callbacks such as the support update request refresh the badge, since
     * updateCartBadge touches views.
     */
    public void postCartBadgeUpdate() {
        runOnUiThread(() -> updateCartBadge());
    }

    public final void registerBackHandler() {
        // The callback is created enabled, so it receives every back press the dispatcher
        // delivers. Overlays close first through handleBackPressed; then home finishes the
        // activity and other tabs return to home. On the learn tab the return happens only when
        // the overlay container is empty; otherwise the press is consumed with no change.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!handleBackPressed()) {
                    if (selectedTab != R.id.dash_menu_learn) {
                        if (selectedTab == R.id.dash_menu_home) {
                            finish();
                        } else {
                            resetToDashboard();
                        }
                    } else {
                        FrameLayout flFragmentContainer = findViewById(R.id.flFragmentContainer);
                        if (flFragmentContainer == null || flFragmentContainer.getChildCount() == 0) {
                            resetToDashboard();
                        }
                    }
                }
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Applies RTL or LTR to the top menu bar, then reloads the flag button and the bag badge,
     * whose listeners are attached again as well.
     */
    public final void refreshLayoutDirection() {
        View dashMenu_cl = findViewById(R.id.dashMenu_cl);
        if (dashMenu_cl != null) {
            dashMenu_cl.setLayoutDirection(AppUtils.isRtl(this) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            dashMenu_cl.invalidate();
        }

        setupLanguageButton();
        postCartBadgeUpdate();
    }

    public final boolean hasReverseTrialIntent() {
        // The comparison ignores case. onCreate sets the launch intent's action to null after
        // showing the reverse-trial offer, so from then on this returns false and promos are no
        // longer held back.
        if (getIntent() != null && getIntent().getAction() != null) {
            return getIntent().getAction().equalsIgnoreCase("open_reverse_trial_offer");
        } else {
            return false;
        }
    }

    /**
     * Returns Unit because it is used as the Clarity session-start callback through a lambda; a
     * null link is ignored, otherwise it is logged as an event and stored as a Crashlytics key.
     */
    public final Unit onClaritySessionLink(String url) {
        if (url != null) {
            Bundle bundle = new Bundle();
            bundle.putString("clarity_links", url);
            logEvent(bundle);

            FirebaseCrashlytics.getInstance().setCustomKey("claritySessionLink", url);
        }

        return Unit.INSTANCE;
    }

    public final void updateCartBadge() {
        // Nothing is done unless all three bag views exist, and in that case the search icon
        // listener is attached too.
        RelativeLayout bag_rl = findViewById(R.id.bag_rl);
        RelativeLayout bagHasItem_rl = findViewById(R.id.bagHasItem_rl);
        TextView bagCount_tv = findViewById(R.id.bagCount_tv);

        if (bag_rl != null && bagHasItem_rl != null && bagCount_tv != null) {
            int cartCount = getCartCount();

            // A count above 0 shows the badge with its number, such as "3"; 0 or less hides it
            // with INVISIBLE so the bag's layout does not shift.
            if (cartCount > 0) {
                bagHasItem_rl.setVisibility(View.VISIBLE);
                bagCount_tv.setText(String.valueOf(cartCount));
            } else {
                bagHasItem_rl.setVisibility(View.INVISIBLE);
            }

            // A new PressEffect is attached on each refresh; it also brings the bag click back
            // after disableCartClick cleared it.
            new PressEffect(bag_rl, true).setClickListener(new DashboardNoticeClickListener(this, bagHasItem_rl));

            ImageView searchIcon = findViewById(R.id.favoriteSearch_iv);
            new PressEffect(searchIcon, true).setClickListener(new FavoriteSearchClickListener(this));
        }
    }

    public final void showRatingPrompt() {
        // Skipped once the activity is finishing, because this runs from a 5555 ms delayed post in
        // onCreate.
        if (!isFinishing()) {
            LocalNotificationManager.getInstance(this, true).requestRating();
        }
    }

    public final void refreshMenuIcon() {
        // The item at index 2 gets the tools icon; the "new" variant is used while ToolsNotifier
        // reports new items and the badge has not been dismissed.
        bottomNavigation.getMenu().getItem(2).setIcon(ContextCompat.getDrawable(this,
                new ToolsNotifier(this).hasNewItems(this) && !SettingsStore.isToolsBadgeDismissed(this) ? R.drawable.ic_tools_new : R.drawable.ic_tools));
    }

    public final void showPhoto(Uri uri) {
        // Shows a picked photo (the request 911 result) as an overlay in mode 2, with no enter or
        // exit animation.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        PhotoFragment fragment = new PhotoFragment();
        fragment.setMode(2);
        fragment.setPhotoUri(uri);
        transaction.setCustomAnimations(0, 0);
        transaction.add(R.id.flFragmentContainer, fragment, "performance_show_photo_fragment_tag").commit();
    }

    /**
     * Runs only when there is a current user for whom user.isAnonymous() is false. It looks for entries
     * with type 3, automatic true and s false under this user's "phf" collection.
     */
    public final void checkPendingPurchases(Context context) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null && !user.isAnonymous()) {
            // Entries live under app/c_v1/u/<userPath>/phf; the query runs asynchronously and a
            // failed query does nothing.
            String userPath = AppUtils.getUserPath(context, user);

            firestore.collection("app").document("c_v1").collection("u").document(userPath).collection("phf")
                    .whereEqualTo("type", 3).whereEqualTo("automatic", Boolean.TRUE).whereEqualTo("s", Boolean.FALSE)
                    .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot snapshot) {
                            // Only the first pending entry is handled per call
                            for (DocumentSnapshot document : snapshot.getDocuments()) {
                                // Entries without data are skipped and the loop goes on to the
                                // next document.
                                if (document == null || document.getData() == null) {
                                    continue;
                                }

                                Map<String, Object> databaseInfo = document.getData();
                                if (databaseInfo == null) {
                                    continue;
                                }

                                // Amount and date are read through their string form, so numbers
                                // of any stored type parse. For example, amount 50 and a date in
                                // milliseconds produce a message with "50", the date as MM-dd-yyyy
                                // and the current language name.
                                int coinsForHistory = Integer.parseInt(String.valueOf(databaseInfo.get("amount")));
                                Date date = new Date(Long.parseLong(String.valueOf(databaseInfo.get("date"))));
                                String lastPlayDate = new SimpleDateFormat("MM-dd-yyyy").format(date);
                                String language = AppUtils.getLanguageName(context, AppUtils.getLanguageId(context));

                                NotificationHelper noty = new NotificationHelper();
                                String header = context.getString(R.string.coins_returned_title);
                                String message = context.getString(R.string.coins_returned_message,
                                        String.valueOf(coinsForHistory), lastPlayDate, language);
                                noty.showNotification(context, 11, 0, header, message);

                                new NotificationHelper().dispatch(getApplicationContext());

                                // Setting s to true with SetOptions.merge keeps the entry's other
                                // fields and takes it out of this query's results next time.
                                Map<String, Object> updateNotification = new HashMap<>();
                                updateNotification.put("s", Boolean.TRUE);

                                firestore.collection("app").document("c_v1").collection("u").document(userPath).collection("phf")
                                        .document(document.getId()).set(updateNotification, SetOptions.merge());
                                break;
                            }
                        }
                    });
        }
    }

    public void hideDashboardFragments() {
        // Removes the learn, favorites, tools and more fragments; the home fragment is left out
        // because the tab methods only hide and show it, so its state survives.
        // commitAllowingStateLoss lets this run even after the state has been saved.
        FragmentManager manager = getSupportFragmentManager();

        Fragment fragment = manager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_learn);
        if (fragment != null && fragment.isAdded()) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        fragment = manager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_favorite);
        if (fragment != null && fragment.isAdded()) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        fragment = manager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_tools);
        if (fragment != null && fragment.isAdded()) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        fragment = manager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_more);
        if (fragment != null && fragment.isAdded()) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public void disableCartClick() {
        // Clears the plain click listener and greys the bag icon while a course list is open;
        // updateCartBadge attaches a fresh PressEffect listener later.
        View bag_rl = findViewById(R.id.bag_rl);

        if (bag_rl != null) {
            bag_rl.setOnClickListener(null);

            ((ImageView) findViewById(R.id.bagIcon_iv)).setImageResource(R.drawable.ic_bag_disabled);
        }
    }

    public final void scheduleNotifications() {
        // Schedules the reminder and streak reminder each for kinds 2 and 3 in the current
        // language, with the premium flag read at call time.
        int languageId = AppUtils.getLanguageId(this);

        LocalNotificationManager.getInstance(this, hasPremium).scheduleReminder(2, languageId, 1);
        LocalNotificationManager.getInstance(this, hasPremium).scheduleReminder(3, languageId, 1);
        LocalNotificationManager.getInstance(this, hasPremium).scheduleStreakReminder(2, languageId, 1);
        LocalNotificationManager.getInstance(this, hasPremium).scheduleStreakReminder(3, languageId, 1);
    }

    public void showWelcomeDialog() {
        // The badge is refreshed after the welcome notice is shown.
        new NotificationHelper().showWelcome(this);

        postCartBadgeUpdate();
    }

    public void restoreBottomNavigation() {
        bottomNavigation = findViewById(R.id.dashBottomNavView_fl);

        if (bottomNavigation != null) {
            // -1 means no tab is current, as after the favorite search opens, and falls back to
            // home.
            bottomNavigation.setSelectedItemId(selectedTab == -1 ? R.id.dash_menu_home : selectedTab);
        }

        if (flagImage != null) {
            int languageId = AppUtils.getLanguageId(this);
            String langString = "flag_" + languageId;
            flagImage.setImageResource(AppUtils.getDrawableId(this, langString));
        }
    }

    public void showBottomNavigation() {
        // Slides the bar up through its BottomNavigationBehavior, creating the behavior if it was
        // removed. On the more tab the behavior is taken off again after the slide, which leaves
        // the bar fixed.
        FirebaseCrashlytics.getInstance().setCustomKey("dnvskvj", "showBottomNavigation");
        bottomNavigation = findViewById(R.id.dashBottomNavView_fl);

        if (bottomNavigation != null) {
            bottomNavigation.setBackgroundColor(ContextCompat.getColor(this, R.color.bottom_navigation_background));
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomNavigation.getLayoutParams();
            if (layoutParams.getBehavior() == null) {
                layoutParams.setBehavior(new BottomNavigationBehavior());
            }
            if (layoutParams.getBehavior() instanceof BottomNavigationBehavior) {
                ((BottomNavigationBehavior) layoutParams.getBehavior()).slideUp(bottomNavigation);
            }
            if (selectedTab == R.id.dash_menu_more) {
                layoutParams.setBehavior(null);
            }

            bottomNavigation.setLayoutParams(layoutParams);
        }

        refreshMenuIcon();
    }

    public void openGameActivity() {
        // Does nothing while paused or finishing. Request code 777 is not one of the special codes
        // in onActivityResult, so the game result goes through that method's else branch.
        if (!isFinishing() && !isPaused) {
            Intent intent = new Intent(this, wpActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("gameTypeFlag", 13);
            intent.putExtras(bundle);
            startActivityForResult(intent, 777);

            // From API 34 the three-argument overridePendingTransition also takes a background
            // color; both branches mirror the slide direction for RTL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                overridePendingTransition(AppUtils.isRtl(this) ? R.anim.slide_in_left : R.anim.slide_in_right,
                        AppUtils.isRtl(this) ? R.anim.slide_out_right : R.anim.slide_out_left,
                        ContextCompat.getColor(this, R.color.background));
            } else
                overridePendingTransition(AppUtils.isRtl(this) ? R.anim.slide_in_left : R.anim.slide_in_right,
                        AppUtils.isRtl(this) ? R.anim.slide_out_right : R.anim.slide_out_left);
        }
    }

    public final void showInterstitialOrGame() {
        // When an interstitial is due the PromoManager, created on demand, shows the challenge
        // interstitial; otherwise the game opens at once.
        if (!isFinishing() && !isPaused) {
            if (SettingsStore.shouldShowInterstitial(this, 3)) {
                if (promoManager == null) {
                    promoManager = new PromoManager();
                }
                promoManager.showChallengeInterstitial(this);
            } else {
                openGameActivity();
            }
        }
    }

    public void resetToDashboard() {
        // A fresh behavior is attached to the bar so it can slide again after hideBottomNavigation
        // removed its behavior.
        bottomNavigation = findViewById(R.id.dashBottomNavView_fl);

        if (bottomNavigation != null) {
            ((CoordinatorLayout.LayoutParams) bottomNavigation.getLayoutParams()).setBehavior(new BottomNavigationBehavior());
        }

        // The switch work only runs when leaving another tab or on the first launch; the premium
        // check, toolbar update, language reload and home promo below run on every call.
        if (selectedTab != R.id.dash_menu_home || isFirstLaunch) {
            selectedTab = R.id.dash_menu_home;
            FragmentManager manager = getSupportFragmentManager();
            hideDashboardFragments();
            Fragment fragment = manager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_home);

            // When the home fragment is still added it is shown again instead of being rebuilt.
            // Its onResume is called directly because show() alone does not move a fragment
            // through its lifecycle, so the dashboard refreshes its content this way.
            if (dashboardFragment != null && manager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_home) != null && fragment != null && fragment.isAdded()) {
                manager.beginTransaction().show(fragment).commitAllowingStateLoss();
                dashboardFragment.onResume();
                refreshTrialVisibility();

                if (!isFirstLaunch) {
                    if (promoManager != null) {
                        promoManager.showHomeTips(this);
                    }
                }

                View dashMenu_cl = findViewById(R.id.dashMenu_cl);
                View header = findViewById(R.id.dashHeader_rl);
                View dashboardContainer = findViewById(R.id.dashboardContainer_fl);

                if (dashMenu_cl != null && header != null && dashboardContainer != null) {
                    // The top menu, header and dashboard container each fade in over 360 ms with
                    // ease-in.
                    ViewAnimator.Builder toolbarAnimator = new ViewAnimator.Builder(dashMenu_cl);
                    BaseAnimation toolbarAnimation = new FadeAnimation().setDuration(360L);
                    Easing easing = Easing.IN;
                    toolbarAnimator.setAnimation(toolbarAnimation.setEasing(easing)).build().start();

                    new ViewAnimator.Builder(header).setAnimation(new FadeAnimation().setDuration(360L).setEasing(easing)).build().start();

                    new ViewAnimator.Builder(dashboardContainer).setAnimation(new FadeAnimation().setDuration(360L).setEasing(easing)).build().start();
                }
            } else {
                // Without a live home fragment, the one kept in dashboardFragment, or a new one,
                // replaces whatever is in the dashboard container under the home tag, and the
                // trial banner is rebuilt.
                if (dashboardFragment == null) {
                    dashboardFragment = new DashboardFragment();
                }

                manager.beginTransaction().replace(R.id.dashboardContainer_fl, dashboardFragment, "dash_bottom_fragment_" + R.id.dash_menu_home).commitAllowingStateLoss();
                refreshTrialBanner();
            }

            if (bottomNavigation != null) {
                // The home item is checked directly, so the bar matches even when this method was
                // reached from back navigation instead of a tap.
                bottomNavigation.getMenu().findItem(selectedTab).setChecked(true);
            }
        }

        checkPremiumStatus();
        updateToolbar();

        // The pending reload flag is cleared before posting so the LanguageEvent, carrying the
        // language code and 103, goes out once.
        if (needsLanguageReload) {
            needsLanguageReload = false;
            EventBus.getDefault().post(new LanguageEvent(AppUtils.getLanguageCode(this), 103));
        }

        if (promoManager != null && !promoManager.isShowing() && !hasReverseTrialIntent()) {
            promoManager.showHomePromo(this);
        }
    }

    public void openCoursesList(Integer language, Integer state, boolean fullScreen, boolean nativeToUser) {
        if (!isFinishing()) {
            // The tag "add_course" marks the flag image while the full course list is open.
            flagImage.setTag("add_course");

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            transaction.add(R.id.flFragmentContainer, CoursesListFragment.newInstance(language, state, fullScreen, nativeToUser), "courses_all_list_fragment")
                    .commit();

            // The bag stays unclickable until updateCartBadge attaches its listener again.
            disableCartClick();
        }
    }

    public void showDashboardWithFlag(boolean needOpenMainFragment) {
        // Removes the course list, the main courses overlay and the menu overlay, then moves to
        // the learn tab. For a returning user an existing learn fragment opens its section after
        // 2000 ms; otherwise the learn item carries action 18 when needOpenMainFragment is true
        // and 17 when false, which openLearnFragment puts in the new fragment's arguments. New
        // users get no action.
        FragmentManager manager = getSupportFragmentManager();

        Fragment fragment = manager.findFragmentByTag("courses_all_list_fragment");
        if (fragment != null && fragment.isAdded()) {
            manager.beginTransaction().remove(fragment).commit();
        }

        fragment = manager.findFragmentByTag("courses_main_fragment");
        if (fragment != null && fragment.isAdded()) {
            manager.beginTransaction().remove(fragment).commit();
        }

        fragment = manager.findFragmentByTag("menu_without_menu");
        if (fragment != null && fragment.isAdded()) {
            manager.beginTransaction().remove(fragment).commit();
        }

        bottomNavigation = findViewById(R.id.dashBottomNavView_fl);
        if (bottomNavigation != null) {
            if (!AppUtils.isNewUser(this)) {
                Fragment learnFragment = manager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_learn);

                if (learnFragment != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((LearnFragment) learnFragment).openSection(needOpenMainFragment);
                        }
                    }, 2000);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("action", needOpenMainFragment ? 18 : 17);

                    if (bottomNavigation.getMenu().findItem(R.id.dash_menu_learn) != null)
                        bottomNavigation.getMenu().findItem(R.id.dash_menu_learn).setIntent(intent);
                }
            }

            bottomNavigation.setSelectedItemId(R.id.dash_menu_learn);
        }
    }

    public void refreshCoursesList() {
        // Drops the full course list, refreshes the main courses overlay if present and keeps the
        // bar hidden because that overlay is still on screen.
        AppUtils.removeFragment(this, getSupportFragmentManager().findFragmentByTag("courses_all_list_fragment"));

        Fragment coursesMainFragment = getSupportFragmentManager().findFragmentByTag("courses_main_fragment");

        if (coursesMainFragment != null) {
            ((CoursesMainFragment) coursesMainFragment).refresh();
        }

        hideBottomNavigation();
    }

    public void openMenuMore() {
        try {
            // Skipped while the main courses overlay is open, and when more is already current
            // after the first launch. Any exception is swallowed, so a failed switch leaves
            // selectedTab unchanged.
            if (getSupportFragmentManager().findFragmentByTag("courses_main_fragment") == null && (selectedTab != R.id.dash_menu_more || isFirstLaunch)) {
                SettingsStore.setMenuScroll(this, 0);

                FragmentManager manager = getSupportFragmentManager();
                Fragment fragment = manager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_home);

                if (dashboardFragment != null && manager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_home) != null && fragment != null && fragment.isAdded()) {
                    manager.beginTransaction().hide(fragment).commitAllowingStateLoss();
                }

                hideDashboardFragments();
                Fragment menuFragment = new MenuFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("session", AppUtils.currentTimeMillis());
                bundle.putInt("MenuID", 0);
                bundle.putInt("openFrom", 1);
                menuFragment.setArguments(bundle);

                // replace empties the tab container before adding the menu, with MenuID 0 and
                // openFrom 1; selectedTab changes only after the commit is queued.
                manager.beginTransaction().replace(R.id.dashBottomBar_fl, menuFragment, "dash_bottom_fragment_" + R.id.dash_menu_more).commitAllowingStateLoss();
                selectedTab = R.id.dash_menu_more;
                updateToolbar();
            }
        } catch (Exception ignored) {
        }
    }

    public final void refreshTrialBanner() {
        // Shows the trial banner for the active offer, or hides it when there is none.
        OfferData.Offer info = new OfferManager(this).getActiveOffer();

        if (info != null) {
            // When the stored offer day equals today, the close button is hidden, the lifetime
            // image is used and the free-trial highlight is left out.
            boolean offerEndsToday = SettingsStore.getOfferDay(this) == AppUtils.getCurrentDay();

            info.getType();
            info.getLabel();
            info.getProductId();

            View container = findViewById(R.id.container);
            if (container != null) {
                container.setVisibility(View.INVISIBLE);
                container.setAlpha(0f);

                ImageView productImage_iv = container.findViewById(R.id.productImage_iv);
                TextView text1_tv = container.findViewById(R.id.text1_tv);
                TextView text2_tv = container.findViewById(R.id.text2_tv);
                View purchaseButton_ll = container.findViewById(R.id.purchaseButton_ll);
                TextView purchasePrice_tv = container.findViewById(R.id.purchasePrice_tv);
                View text3_tv = container.findViewById(R.id.text3_tv);
                TextView freeTrialHighlight_tv = container.findViewById(R.id.freeTrialHighlight_tv);
                View close_ll = container.findViewById(R.id.close_ll);

                // The texts come back as a three-slot array: slot 0 is the first line, slot 1 an
                // optional second line that is hidden when null, and slot 2 the price text.
                String[] data = AppUtils.getOfferTexts(this, info, offerEndsToday);
                close_ll.setVisibility(offerEndsToday ? View.GONE : View.VISIBLE);
                productImage_iv.setImageResource(offerEndsToday ? R.drawable.ic_offer_lifetime : R.drawable.ic_offer_premium);

                text1_tv.setText(data[0]);
                if (data[1] != null) {
                    text2_tv.setText(data[1]);
                    text2_tv.setVisibility(View.VISIBLE);
                } else {
                    text2_tv.setVisibility(View.GONE);
                }

                purchasePrice_tv.setText(data[2]);

                // The trial highlight shows only for offer types "freetrial" and "freetrial3" (any
                // case) on a day other than the last, and its text carries the offer's trial days.
                if (!offerEndsToday && (info.getType().equalsIgnoreCase("freetrial") || info.getType().equalsIgnoreCase("freetrial3"))) {
                    text3_tv.setVisibility(View.VISIBLE);
                    freeTrialHighlight_tv.setVisibility(View.VISIBLE);
                    freeTrialHighlight_tv.setText(getResources().getString(R.string.free_trial_days, info.getTrialDays()));
                } else {
                    text3_tv.setVisibility(View.GONE);
                    freeTrialHighlight_tv.setVisibility(View.GONE);
                }

                container.setVisibility(View.VISIBLE);
                // As with the warning banner, the expand waits for layout so the measured height
                // is known.
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        animateBanner(MainActivity.this, container, 0, container.getMeasuredHeight());
                    }
                });

                new PressEffect(purchaseButton_ll, true).setClickListener(new PressEffect.ClickListener() {
                    @Override
                    public boolean onClick(View v) {
                        // The flag is set before launching billing so repeated taps cannot start a
                        // second purchase; success hides the banner and both callbacks clear the
                        // flag.
                        if (!isPurchasing(MainActivity.this)) {
                            setPurchasing(MainActivity.this, true);

                            BillingManager instance = BillingManager.getInstance(MainActivity.this);
                            instance.setPurchaseListener(new BillingManager.PurchaseListener() {
                                @Override
                                public void onPurchased(Purchase purchase) {
                                    setPurchasing(MainActivity.this, false);

                                    container.setVisibility(View.GONE);
                                }

                                @Override
                                public void onPurchaseError(com.android.billingclient.api.BillingResult billingResult) {
                                    billingResult.getDebugMessage();

                                    setPurchasing(MainActivity.this, false);
                                }
                            });

                            // The two lifetime product ids buy the repository's lifetime SKU or
                            // its discounted SKU as a product; any other offer goes through
                            // purchaseOffer with the full offer data.
                            if (info.getProductId().equalsIgnoreCase("com.fel.one.premium.lifetime")) {
                                instance.purchaseProduct(MainActivity.this,
                                        ProgressRepository.getInstance(MainActivity.this).getLifetimeProduct().getSku());
                            } else if (info.getProductId().equalsIgnoreCase("com.fel.one.premium.lifetime.30off")) {
                                instance.purchaseProduct(MainActivity.this,
                                        ProgressRepository.getInstance(MainActivity.this).getLifetimeProduct().getDiscounted().getSku());
                            } else {
                                instance.purchaseOffer(MainActivity.this, info);
                            }
                        }
                        return false;
                    }
                });

                new PressEffect(close_ll, true).setClickListener(new PressEffect.ClickListener() {
                    @Override
                    public boolean onClick(View v) {
                        // Close only collapses the banner; refreshTrialBanner shows it again for
                        // as long as an offer is active.
                        animateBanner(MainActivity.this, container, container.getMeasuredHeight(), 0);
                        return false;
                    }
                });
            }
        } else {
            hideTrialBanner();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Menu menu = getBottomNavigation(MainActivity.this).getMenu();
                // Recolours each item's title view: bold and the selected colour for the tapped
                // item, regular and the normal colour for the rest. Items without a cellTitle_tv
                // view are skipped.
                if (menu.size() > 0) {
                    for (int i = 0; i < menu.size(); i++) {
                        View itemView = getBottomNavigation(MainActivity.this).findViewById(menu.getItem(i).getItemId());
                        if (itemView != null) {
                            TextView cell_title = itemView.findViewById(R.id.cellTitle_tv);
                            if (cell_title != null) {
                                if (menuItem.getItemId() == menu.getItem(i).getItemId()) {
                                    cell_title.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.tab_text_selected));
                                    cell_title.setTypeface(Typeface.DEFAULT_BOLD);
                                } else {
                                    cell_title.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.tab_text_normal));
                                    cell_title.setTypeface(Typeface.DEFAULT);
                                }
                            }
                        }
                    }
                }

                int action = -1;

                // Any tab other than home resets the stored last tab to -1.
                if (menuItem.getItemId() != R.id.dash_menu_home) {
                    SettingsStore.putInt(MainActivity.this, PrefKeys.LAST_TAB, -1);
                }

                if (menuItem.getItemId() == R.id.dash_menu_home) {
                    if (selectedTab != R.id.dash_menu_home || isFirstLaunchOf(MainActivity.this)) {
                        showBottomNavigation();
                        resetToDashboard();
                    }
                } else if (menuItem.getItemId() == R.id.dash_menu_learn) {
                    if (selectedTab != R.id.dash_menu_learn || isFirstLaunchOf(MainActivity.this)) {
                        showBottomNavigation();
                        // The optional "action" extra set by flags 3, 13 and 36 is read with -1 as
                        // default and then removed, so a later plain tap on the same item passes
                        // -1.
                        if (menuItem.getIntent() != null && menuItem.getIntent().getExtras() != null) {
                            action = menuItem.getIntent().getExtras().getInt("action", -1);
                        }

                        if (menuItem.getIntent() != null) {
                            menuItem.getIntent().removeExtra("action");
                        }

                        openLearnTab(MainActivity.this, action);
                    }
                } else if (menuItem.getItemId() == R.id.dash_menu_favorite) {
                    if (selectedTab != R.id.dash_menu_favorite || isFirstLaunchOf(MainActivity.this)) {
                        showBottomNavigation();
                        if (menuItem.getIntent() != null && menuItem.getIntent().getExtras() != null) {
                            action = menuItem.getIntent().getExtras().getInt("action", -1);
                        }

                        if (menuItem.getIntent() != null) {
                            menuItem.getIntent().removeExtra("action");
                        }

                        openFavoritesTab(MainActivity.this, action);
                    }
                } else if (menuItem.getItemId() == R.id.dash_menu_tools) {
                    if (selectedTab != R.id.dash_menu_tools || isFirstLaunchOf(MainActivity.this)) {
                        showBottomNavigation();
                        if (menuItem.getIntent() != null && menuItem.getIntent().getExtras() != null) {
                            action = menuItem.getIntent().getExtras().getInt("action", -1);
                        }

                        if (menuItem.getIntent() != null) {
                            menuItem.getIntent().removeExtra("action");
                        }

                        openToolsTab(MainActivity.this, action);
                    }
                } else if (menuItem.getItemId() == R.id.dash_menu_more) {
                    // && binds tighter than ||, so the bar null check only applies to the
                    // first-launch half of this condition.
                    if (selectedTab != R.id.dash_menu_more || isFirstLaunchOf(MainActivity.this) && getBottomNavigation(MainActivity.this) != null) {
                        openMenuMore();
                    }

                    FirebaseCrashlytics.getInstance().setCustomKey("dededew", "R.id.dash_menu_more");
                }

                if (getBottomNavigation(MainActivity.this) != null) {
                    getBottomNavigation(MainActivity.this).setClickable(true);
                }
            }
        }, 150);

        if (bottomNavigation != null) {
            bottomNavigation.setClickable(false);
        }

        return true;
    }

    public void openFavoriteSearch() {
        // Adds the search overlay above the tabs and sets selectedTab to -1, which
        // restoreBottomNavigation maps back to home and showPromo treats like home. Flag 7 leaves
        // the bar hidden while this overlay is present.
        try {
            FragmentManager manager = getSupportFragmentManager();
            FavoriteSearchFragment fragment = new FavoriteSearchFragment();
            fragment.setOpenFrom(2);
            manager.beginTransaction().add(R.id.flFragmentContainer, fragment, "fav_search_frag").commit();
            selectedTab = -1;
        } catch (Exception ignore) {
        }
    }

    public void openMenuPage(int openTo) {
        // -1 means no action for the menu page.
        openMenuWithAction(openTo, -1);
    }

    public void openMenuWithAction(int openTo, int action) {
        // The menu scroll is reset and the arguments are built at once, but the hide and add run
        // 500 ms later and only if the activity is not finishing; commitAllowingStateLoss and the
        // swallowed exception keep a late commit from crashing.
        SettingsStore.setMenuScroll(this, 0);
        MenuFragment fragment = new MenuFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("session", AppUtils.currentTimeMillis());
        bundle.putInt("openFrom", 2);
        bundle.putInt("MenuID", openTo);
        bundle.putInt("action", action);
        fragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_top, R.animator.slide_out_bottom);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    try {
                        hideBottomNavigation();

                        transaction.add(R.id.flFragmentContainer, fragment, "menu_without_menu").commitAllowingStateLoss();
                    } catch (Exception ignore) {
                    }
                }
            }
        }, 500);
    }

    public final void showToolsFragment(int action) {
        // Skipped under the main courses overlay and when tools is already current. The fragment
        // is added to the tab container, since hideDashboardFragments has just removed the other
        // tab fragments.
        try {
            if (getSupportFragmentManager().findFragmentByTag("courses_main_fragment") == null && selectedTab != R.id.dash_menu_tools) {
                FragmentManager manager = getSupportFragmentManager();
                Fragment fragment = manager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_home);

                if (dashboardFragment != null && manager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_home) != null && fragment != null && fragment.isAdded()) {
                    manager.beginTransaction().hide(fragment).commitAllowingStateLoss();
                }

                hideDashboardFragments();
                Fragment toolsFragment = new ToolsFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("action", action);
                toolsFragment.setArguments(bundle);
                manager.beginTransaction().add(R.id.dashBottomBar_fl, toolsFragment, "dash_bottom_fragment_" + R.id.dash_menu_tools).commitAllowingStateLoss();
                selectedTab = R.id.dash_menu_tools;
                updateToolbar();

                // Selecting the tools item only syncs the bar: the listener's deferred check then
                // sees selectedTab already set to tools and does nothing more.
                if (bottomNavigation != null && getPackageManager() != null) {
                    bottomNavigation.setSelectedItemId(R.id.dash_menu_tools);
                }
            }
        } catch (Exception ignore) {
        }
    }

    public void openRecentFragment() {
        // Opens tools as a full-screen overlay with openFrom 2 and action 1 after 200 ms. It is
        // added without a tag, so tag lookups and handleBackPressed do not find it.
        ToolsFragment toolsFragment = new ToolsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("openFrom", 2);
        bundle.putInt("action", 1);
        toolsFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_top, R.animator.slide_out_bottom);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    try {
                        hideBottomNavigation();
                        transaction.add(R.id.flFragmentContainer, toolsFragment).commitAllowingStateLoss();
                    } catch (Exception ignore) {
                    }
                }
            }
        }, 200);
    }

    public final void openFavoritesFragment(int action) {
        try {
            if (selectedTab != R.id.dash_menu_favorite) {
                FragmentManager manager = getSupportFragmentManager();
                Fragment fragment = manager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_home);

                if (dashboardFragment != null && manager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_home) != null && fragment != null && fragment.isAdded()) {
                    manager.beginTransaction().hide(fragment).commitAllowingStateLoss();
                }

                hideDashboardFragments();
                // AppUtils.useNewFavorites picks between the two favorites fragments; both get the
                // favorites tag, so hideDashboardFragments removes either one.
                if (AppUtils.useNewFavorites(this)) {
                    Fragment favoritesFragment = new FavoritesFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", action);
                    favoritesFragment.setArguments(bundle);
                    manager.beginTransaction().add(R.id.dashBottomBar_fl, favoritesFragment, "dash_bottom_fragment_" + R.id.dash_menu_favorite).commitAllowingStateLoss();
                } else {
                    Fragment favoritesFragment = new FavoritesListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", action);
                    favoritesFragment.setArguments(bundle);
                    manager.beginTransaction().add(R.id.dashBottomBar_fl, favoritesFragment, "dash_bottom_fragment_" + R.id.dash_menu_favorite).commitAllowingStateLoss();
                }

                selectedTab = R.id.dash_menu_favorite;
                updateToolbar();
            }
        } catch (Exception ignore) {
        }
    }

    public final void checkPremiumStatus() {
        // When the warning is allowed and due, flag 21 is posted with the progress warning values
        // and the banner is built in onMessageEvent; in every other case it is hidden.
        if (!SettingsStore.isPaymentWarningDisabled(this)) {
            CourseProgress progress = ProgressRepository.getInstance(this).getProgress(AppUtils.getLanguageId(this));

            if (AppUtils.shouldShowPaymentWarning(this, progress)) {
                EventBus.getDefault().post(new MainEvent(21, progress.getWarningDays(), progress.getWarningDate()));
            } else {
                hideWarningBanner();
            }
        } else {
            hideWarningBanner();
        }
    }

    public final void openLearnFragment(int action) {
        // Same steps as the favorites switch, always building a new LearnFragment with the given
        // action.
        try {
            if (selectedTab != R.id.dash_menu_learn) {
                FragmentManager manager = getSupportFragmentManager();
                Fragment fragment = manager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_home);

                if (dashboardFragment != null && manager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_home) != null && fragment != null && fragment.isAdded()) {
                    manager.beginTransaction().hide(fragment).commitAllowingStateLoss();
                }

                hideDashboardFragments();
                Fragment learnFragment = new LearnFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("action", action);
                learnFragment.setArguments(bundle);
                manager.beginTransaction().add(R.id.dashBottomBar_fl, learnFragment, "dash_bottom_fragment_" + R.id.dash_menu_learn).commitAllowingStateLoss();
                selectedTab = R.id.dash_menu_learn;
                updateToolbar();
            }
        } catch (Exception ignore) {
        }
    }

    public final void recordDeviceId() {
        // Only for signed-in users, and only the first device id is stored; later calls find the
        // list non-empty and skip.
        if (AppUtils.isSignedIn(this)) {
            DeviceInfoStore deviceInfoStore = new DeviceInfoStore(this);
            if (deviceInfoStore.getEntries().isEmpty()) {
                deviceInfoStore.addEntry(AppUtils.getDeviceId(this));
            }
        }
    }

    public void refreshPremiumStatus() {
        // Flag 26 is posted on each refresh so subscribers can react to the new state.
        hasPremium = ProgressRepository.getInstance(this).hasPremium(AppUtils.getLanguageId(this));
        EventBus.getDefault().post(new MainEvent(26));
    }

    public final void animateViewHeight(final View view, int start, int end) {
        // Animates a view's height over 500 ms. An expand from 0 overshoots a little at the end
        // and a collapse pulls back a little first.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(500);

        if (start == 0) {
            animator.setInterpolator(new OvershootInterpolator());
        } else {
            animator.setInterpolator(new AnticipateInterpolator());
        }

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = height;
                view.setLayoutParams(layoutParams);

                // Fade in over the second half of the height change
                if (start == 0) {
                    // With end 200: height 100 gives f 0.5 and alpha 0, 150 gives alpha 0.5, 200
                    // gives alpha 1.
                    float f = (float) height / end;
                    if (f >= 0.5f) {
                        view.setAlpha((f - 0.5f) * 2f);
                    }
                } else {
                    // With start 200 for a collapse: height 200 gives alpha 1, 150 gives 0.5 and
                    // 100 gives 0; below half height alpha is no longer updated.
                    float f = (float) height / start;
                    if (f >= 0.5f) {
                        view.setAlpha((f - 0.5f) * 2f);
                    }
                }
            }
        });

        // A collapse ends with GONE so the view leaves no empty space, and with its height back
        // to wrap its content so that a later expand measures it again. Callers make the view
        // VISIBLE again before expanding it.
        if (end == 0) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        animator.start();
    }

    public final void initializeClarity() {
        // Clarity starts only for users who are not signed in and only when remote config enables
        // it; each session link it reports goes to onClaritySessionLink.
        if (!AppUtils.isSignedIn(this)) {
            RemoteConfigHelper remote = new RemoteConfigHelper();
            boolean isEnabled = remote.isClarityEnabled(this);

            if (isEnabled) {
                ClarityConfig config = new ClarityConfig("YOUR_CLARITY_PROJECT_ID");
                Clarity.initialize(getApplicationContext(), config);
                Clarity.setOnSessionStartedCallback(s -> onClaritySessionLink(s));
            }
        }
    }

    public final void showPendingDialog() {
        // Does nothing while paused or finishing. A last challenge time of 0 skips the challenge
        // dialog and goes to the interstitial or the game; any other value shows the dialog
        // through a PromoManager created on demand.
        if (!isFinishing() && !isPaused) {
            if (new ChallengeManager().getLastChallengeTime(this) == 0L) {
                showInterstitialOrGame();
            } else {
                if (promoManager == null) {
                    promoManager = new PromoManager();
                }
                promoManager.showChallengeDialog(this);
            }
        }
    }

    public final void showPromoWhenIdle() {
        // Checks 250 ms later so fragments committed just before are counted. The try block only
        // guards the post itself; exceptions inside the runnable are not caught here.
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        // Promos are shown only while just the dashboard screens are visible
                        boolean needShow = true;
                        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                            if (fragment.isVisible()) {
                                String className = fragment.getClass().getSimpleName();
                                if (!className.equals(DashboardFragment.class.getSimpleName()) && !className.equals(OverviewFragment.class.getSimpleName())) {
                                    needShow = false;
                                    break;
                                }
                            }
                        }

                        // Special offer, ad and trial offer are asked for in that order, and only
                        // when no promo, reverse-trial offer, dialog, banner or menu is showing.
                        if (getPromoManager(MainActivity.this) != null && !getPromoManager(MainActivity.this).isShowing() && needShow
                                && !isReverseTrialOpen(MainActivity.this) && !isDialogVisible() && !isBannerVisible() && !isMenuOpen()) {
                            if (getPromoManager(MainActivity.this) != null) {
                                getPromoManager(MainActivity.this).showSpecialOffer(MainActivity.this);
                                getPromoManager(MainActivity.this).showAd(MainActivity.this, shouldShowAds());
                                getPromoManager(MainActivity.this).showTrialOffer(MainActivity.this);
                            }
                        }
                    }
                }
            }, 250);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public final void showReviewPrompt() {
        // Both game counts must be strictly above the remote threshold. With threshold 10, counts
        // 11 and 12 mark the review as asked, show the dialog and start the review flow; counts 11
        // and 10 fall to the stored shouldShowReview check, which may start the flow alone.
        int gamesOfKind1 = SettingsStore.getGameCount(this, 1);
        int gamesOfKind2 = SettingsStore.getGameCount(this, 2);
        int threshold = new RemoteConfigHelper().getReviewThreshold(this);
        if (gamesOfKind1 > threshold && gamesOfKind2 > threshold) {
            SettingsStore.setReviewAsked(this, true);

            new MessageDialog().show(this, getResources().getString(R.string.review_dialog_title),
                    getResources().getString(R.string.review_dialog_message, String.valueOf(gamesOfKind1), String.valueOf(gamesOfKind2)));
            new ReviewManager().showReviewFlow(this);
        } else if (SettingsStore.shouldShowReview(this)) {
            new ReviewManager().showReviewFlow(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 888 delays the "offer" for 30 and opens the tools tab through flag 3 100 ms
        // later.
        if (requestCode == 888) {
            new OfferManager(this).setOfferDelay("offer", 30);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new MainEvent(3));
                }
            }, 100);
        } else if (requestCode == 911) {
            if (data != null) {
                showPhoto(data.getData());
            }
        } else if (requestCode == 987) {
            // A result code at or above the remote threshold asks for
            // a store review, unless the review status is 0 or 1.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            // The review screen's result is tracked with the stored review source before the
            // threshold check.
            new ReviewManager().trackReview(this, "np", SettingsStore.getReviewSource(this));

            if (resultCode >= new RemoteConfigHelper().getRatingThreshold(this)) {
                CourseProgress progress = ProgressRepository.getInstance(this).getProgress(AppUtils.getLanguageId(this));
                if (progress.getReviewStatus() != 0 && progress.getReviewStatus() != 1) {
                    requestReview();
                }
            }
        } else {
            // Other requests, such as the game with code 777, branch on the result code: 88 shows
            // a result dialog, 888 opens tools, and anything else tries an interstitial. When none
            // is shown the return from the game is handled and idle promos are tried.
            if (resultCode == 88) {
                new MessageDialog().showWithButton(this, getString(R.string.result_dialog_title), getString(R.string.result_dialog_message),
                        getString(R.string.result_dialog_button));
            } else if (resultCode == 888) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new MainEvent(3));
                    }
                }, 100);
            } else if (!promoManager.showInterstitial(this, shouldShowAds())) {
                onReturnFromGame();
                showPromoWhenIdle();
            }
        }

        // The orientation is set again after every result.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a real change in orientation or layout direction is acted on; the new values are
        // stored first so repeated calls with the same configuration do nothing.
        if (lastOrientation != newConfig.orientation || newConfig.getLayoutDirection() != lastLayoutDirection) {
            lastOrientation = newConfig.orientation;
            lastLayoutDirection = newConfig.getLayoutDirection();

            ConstraintLayout dashMenu_cl = findViewById(R.id.dashMenu_cl);
            if (dashMenu_cl != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dashMenu_cl.getLayoutParams();
                // The menu height is read again from the dimension resource, whose value can
                // differ for the new configuration.
                params.height = getResources().getDimensionPixelOffset(R.dimen.dash_menu_height);
                dashMenu_cl.setLayoutParams(params);

                if (AppUtils.isRtl(this)) {
                    dashMenu_cl.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
            }

            // Open promo dialogs are dismissed on each such change.
            if (promoManager != null) {
                promoManager.dismissAll();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The performance trace spans all of onCreate and is stopped on its last line.
        Trace mainActivityTrace = FirebasePerformance.startTrace("MainActivity");

        // Caches are cleared before super.onCreate and again in onDestroy, so each activity
        // instance starts with empty caches.
        clearCaches();
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        AppUtils.setSystemBarColors(this, R.color.background, R.color.background);

        // The layout must be set before the lookups below; setupBottomNavigation inflates the menu
        // and registers the listener before any item is selected.
        setContentView(R.layout.activity_main);

        lastOrientation = getResources().getConfiguration().orientation;
        lastLayoutDirection = getResources().getConfiguration().getLayoutDirection();

        setActivityType(2);

        setupBottomNavigation();

        AppUtils.applyInsets(findViewById(R.id.toolbar_view));

        lifecycleHelper = new LifecycleHelper();
        lifecycleHelper.attach(this);

        if (savedInstanceState != null) {
            // selectedTab comes back before initializeBottomNavigation(true) re-selects it.
            selectedTab = savedInstanceState.getInt(argumentKey);
            applyAppearance = savedInstanceState.getBoolean("applyAppearance", false);
            // The restored home fragment, so that the tab switches can hide it.
            dashboardFragment = (DashboardFragment) getSupportFragmentManager().findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_home);
            initializeBottomNavigation(true);
        } else {
            initializeBottomNavigation(false);
        }

        recordDeviceId();

        SettingsStore.setAppStarted(this, true);
        SettingsStore.incrementLaunchCount(this);

        ProgressRepository progressRepository = ProgressRepository.getInstance(this);
        // hasPremium is assigned inside the argument list, so the notification manager is set up
        // with the value just read.
        LocalNotificationManager.getInstance(this, hasPremium = progressRepository.hasPremium(AppUtils.getLanguageId(this))).init(this);

        // Also runs setupLanguageButton, which sets flagImage before any flag handler can use it.
        refreshLayoutDirection();
        setupToolbar();

        promoManager = new PromoManager();
        promoManager.init(this, shouldShowAds());

        registerReceivers();

        // Only the notification id extra is handled here; the intent action is handled 1500 ms
        // later below.
        handleIntentExtras(getIntent());

        sessionStart = AppUtils.currentTimeMillis();
        SettingsStore.clearFlag(this, "vocabulary_end_game_premium");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The intent action is mapped to MainEvent flags after 1500 ms, when the first tab
                // switch has had time to run. For "open_review" the page is the "action" extra, 0
                // when that key is missing and -1 when there are no extras; "open_tools" posts
                // flag 13, which selects the favorite item.
                if (getIntent() != null && getIntent().getAction() != null) {
                    FirebaseCrashlytics.getInstance().setCustomKey("evrevre", getIntent().getAction());

                    String action = getIntent().getAction();

                    switch (action) {
                        case "open_review": {
                            int page = getIntent().getExtras() != null ? getIntent().getExtras().getInt("action") : -1;
                            EventBus.getDefault().post(new MainEvent(13, page));
                            break;
                        }
                        case "open_share":
                            EventBus.getDefault().post(new MainEvent(19));
                            break;
                        case "open_store":
                            EventBus.getDefault().post(new MainEvent(3));
                            break;
                        case "open_tools":
                            EventBus.getDefault().post(new MainEvent(13));
                            break;
                        case "open_reverse_trial_offer": {
                            ReverseTrialOfferFragment offerFragment = new ReverseTrialOfferFragment();
                            FragmentManager manager = getSupportFragmentManager();
                            // The offer is only added when state has not been saved, since
                            // commit() would throw afterwards. On close, a purchase hides the
                            // trial banner and anything else rebuilds it, then the regular promos
                            // run.
                            if (!manager.isStateSaved()) {
                                FragmentTransaction transaction = manager.beginTransaction();
                                transaction.setCustomAnimations(AppUtils.isRtl(MainActivity.this) ? R.animator.slide_in_left : R.animator.slide_in_right,
                                        AppUtils.isRtl(MainActivity.this) ? R.animator.slide_out_right : R.animator.slide_out_left);
                                transaction.add(R.id.flFragmentContainer, offerFragment, "AdGift3DaysExpiredFragment").commit();

                                offerFragment.setListener(new ReverseTrialOfferFragment.OnCloseListener() {
                                    @Override
                                    public void onClose(boolean purchased) {
                                        if (purchased) {
                                            closeTrialBanner(MainActivity.this);
                                        } else {
                                            runTrialBannerRefresh(MainActivity.this);
                                        }

                                        showPromo(false);
                                    }
                                });
                            }

                            // Clearing the action stops hasReverseTrialIntent from holding back
                            // promos from now on.
                            getIntent().setAction(null);
                            break;
                        }
                        case "chose_levels":
                            EventBus.getDefault().post(new MainEvent(5));
                            break;
                        default:
                            break;
                    }
                }
            }
        }, 1500);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Three seconds in, unless finishing: sync progress, cancel notification 2,
                // schedule reminders, run the review and pending-purchase checks, then show the
                // welcome to new users or schedule the daily notification for others.
                if (!isFinishing()) {
                    progressRepository.sync();

                    LocalNotificationManager.getInstance(MainActivity.this, hasPremiumOf(MainActivity.this)).cancel(2);

                    runNotificationSetup(MainActivity.this);
                    new ReviewManager().checkPending(MainActivity.this);
                    triggerReviewPrompt(MainActivity.this);
                    runPendingPurchaseCheck(MainActivity.this, MainActivity.this);

                    if (AppUtils.isNewUser(MainActivity.this)) {
                        showWelcomeDialog();
                    } else {
                        new NotificationHelper().scheduleDaily(MainActivity.this);
                    }
                }
            }
        }, 3000);

        new Handler().postDelayed(() -> showRatingPrompt(), 5555);

        // Premium users get Firebase in-app messages suppressed, using the value read at creation.
        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(hasPremium);

        if (shouldShowAds()) {
            loadAds();
        }

        AppUtils.checkAppUpdate(this);

        new StartupHelper().run(this);

        // Purchases are queried before the activity is attached to the billing manager.
        BillingManager.getInstance(this).queryPurchases(1);
        BillingManager.getInstance(this).attach(this);

        initializeFeatureFlags();
        registerBackHandler();
        initializeClarity();

        mainActivityTrace.stop();
    }

    /**
     * Unregisters from the EventBus, resets the warning-banner flag and clears the caches again
     * through clearCaches.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        SettingsStore.setWarningBannerShown(this, false);

        // Releases sync resources before the caches are cleared.
        new SyncManager().release(MainActivity.this);

        clearCaches();

        if (lifecycleHelper != null) {
            lifecycleHelper.release();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntentExtras(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // isPaused blocks the game, challenge and interstitial launches while the activity is in
        // the background. The in-app notification service runs until onResume stops it, and a
        // failure to start it is only reported to Crashlytics.
        isPaused = true;

        try {
            Intent intent = new Intent(MainActivity.this, InAppNotificationService.class);
            MainActivity.this.startService(intent);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        // Cleared first so delayed runnables that check isPaused can act again.
        isPaused = false;

        Application app = (Application) getApplication();
        if (app != null) {
            app.setHomeActivityClass(this.getClass());
        }

        postCartBadgeUpdate();

        stopService(new Intent(this, InAppNotificationService.class));

        hasPremium = ProgressRepository.getInstance(this).hasPremium(AppUtils.getLanguageId(this));

        fetchSupportUpdates();

        // Signed-in users with feedback enabled and not yet shown get the feedback dialog once
        // when online; offline, neither the dialog nor the promos appear on this resume. Everyone
        // else gets promos unless suppressPromo is set.
        if (AppUtils.isSignedIn(this) && SettingsStore.isFeedbackEnabled(this) && !SettingsStore.isFeedbackShown(this)) {
            if (AppUtils.getNetworkType(this) != 0) {
                SettingsStore.setFeedbackShown(this);
                new FeedbackDialog(this).show();
            }
        } else {
            if (!suppressPromo) {
                showPromo(false);
            }
        }

        checkSubscription();
        updateToolbar();
        checkUpdates();
        AppUtils.applyScreenFlags(this, false);

        // Cleared after showPromo above has read them, so later resumes no longer count as the
        // first launch or a restore onto the more tab.
        isFirstLaunch = false;
        applyAppearance = false;

        refreshMenuIcon();
        // super.onResume runs last, after this activity's own state is updated.
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved with applyAppearance so onCreate can restore the tab and the more-tab restore
        // path.
        outState.putInt(argumentKey, selectedTab);
        outState.putBoolean("applyAppearance", applyAppearance);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration happens once per activity; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (isFirstLaunch) {
            AppUtils.logAppOpen(this);

            int languageId = AppUtils.getLanguageId(this);

            String mainLang = AppUtils.getLanguageTag(this, AppUtils.getNativeLanguageId(this));
            // Language id 80 is looked up as 16 for the section tag; the native language supplies
            // the main tag.
            String sectionLanguage = AppUtils.getLanguageTag(this, languageId == 80 ? 16 : languageId);

            on.e_2.a(
                    new on.g_2
                            .a_2()
                            .b(sectionLanguage)
                            .c(mainLang)
                            .a()
            );
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Session time is saved and progress, settings and favorites are synced each time the
        // activity stops.
        SettingsStore.saveSessionTime(this);

        new SyncManager().syncProgress(this);
        new SyncManager().syncSettings(this);
        new SyncManager().syncFavorites(this);
    }

    public void showPromo(boolean onCourseList) {
        if (promoManager != null) {
            // While the appearance restore or reverse-trial offer is in progress no promo is shown
            // at all.
            if (applyAppearance || hasReverseTrialIntent()) {
                return;
            }

            // Streak, rating and support-reply prompts are asked for on every tab; the daily goal,
            // offers, gift and what's-new only on home or with no tab (-1).
            promoManager.showStreakDialog(this, onCourseList);
            promoManager.showRateDialog(this);
            promoManager.showSupportReply(this);

            if (selectedTab == R.id.dash_menu_home || selectedTab == -1) {
                promoManager.showDailyGoal(this);
                promoManager.showSpecialOffer(this);
                promoManager.showTrialOffer(this);
                promoManager.showFreeGift(this, true);
                promoManager.showWhatsNew(this);

                if (offerPending) {
                    promoManager.showAppearanceTip(this);
                }
            }

            // Home tips need the home tab exactly, not -1, and not the first launch.
            if (!isFirstLaunch && selectedTab == R.id.dash_menu_home) {
                promoManager.showHomeTips(this);
            }
        }
    }

    public final void refreshTrialVisibility() {
        // Unlike refreshTrialBanner, this only hides the banner when the offer has ended and never
        // builds it.
        if (new OfferManager(this).getActiveOffer() == null) {
            hideTrialBanner();
        }
    }

    public void clearCaches() {
        // Empties the seven static caches; used in onCreate and onDestroy.
        WordCache.clear();
        PhraseCache.clear();
        AlphabetCache.clear();
        GameCache.clear();
        LevelCache.clear();
        AudioCache.clear();
        ImageCache.clear();
    }

    /**
     * Returns true when back was used here. The full course list closes first, the toolbar gets its
     * flag and bag back and the main courses overlay is refreshed (with none below, the bar comes
     * back). With only the main overlay open,
     * it is closed and the bar and tab are restored.
     */
    public boolean handleBackPressed() {
        Fragment allCoursesFragment = getSupportFragmentManager().findFragmentByTag("courses_all_list_fragment");
        CoursesMainFragment mainCoursesFragment = (CoursesMainFragment) getSupportFragmentManager().findFragmentByTag("courses_main_fragment");

        if (allCoursesFragment != null) {
            AppUtils.removeFragment(this, allCoursesFragment);
            // Pending transactions are run at once so updateToolbar sees the course list already
            // gone.
            getSupportFragmentManager().executePendingTransactions();
            updateToolbar();

            if (mainCoursesFragment != null) {
                mainCoursesFragment.refresh();
            } else {
                showBottomNavigation();
            }
            return true;
        }

        if (mainCoursesFragment != null) {
            AppUtils.removeFragment(this, mainCoursesFragment);
            showBottomNavigation();
            restoreBottomNavigation();
            return true;
        }

        return false;
    }

    public final void initializeFeatureFlags() {
        // Runs only when AppUtils.isFeatureEnabled returns true.
        if (AppUtils.isFeatureEnabled(this)) {
            oi.b_2.b().a();
        }
    }

    public void fetchSupportUpdates() {
        // Asks Zendesk for request updates on this device asynchronously. Any failure while
        // reading them resets the count to -1 and the id to null; onError leaves both as they
        // were.
        try {
            if (Support.INSTANCE.provider() != null) {
                Support.INSTANCE.provider().requestProvider().getUpdatesForDevice(new ZendeskCallback<RequestUpdates>() {

                    @Override
                    public void onSuccess(RequestUpdates requestUpdate) {
                        if (requestUpdate != null && requestUpdate.hasUpdatedRequests()) {
                            try {
                                Set<String> requestIds = requestUpdate.getRequestUpdates().keySet();
                                // The count is the number of updated requests, so two updated
                                // requests give 2; a stored request id is kept, otherwise the
                                // first id the set yields is stored.
                                if (requestIds.size() > 0) {
                                    setUnreadCount(MainActivity.this, requestIds.size());

                                    for (String id : requestIds) {
                                        if (getRequestId(MainActivity.this) == null) {
                                            setRequestIdOf(MainActivity.this, id);
                                        }
                                    }

                                    String headerString = getResources().getString(R.string.support_reply_title);
                                    String bodyString = getResources().getString(R.string.support_reply_message);

                                    // A support-reply notification with id 2 is posted and the
                                    // badge is refreshed.
                                    new NotificationHelper().showNotification(MainActivity.this, 2, 0, headerString, bodyString);

                                    postCartBadgeUpdate();
                                }
                            } catch (Exception ex) {
                                setUnreadCount(MainActivity.this, -1);
                                setRequestIdOf(MainActivity.this, null);
                            }
                        } else {
                            setUnreadCount(MainActivity.this, -1);
                            setRequestIdOf(MainActivity.this, null);
                        }
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                    }
                });
            }
        } catch (Exception ignored) {

        }
    }

    public final void handleIntentExtras(Intent intent) {
        if (intent != null) {
            // A missing extra reads as 0; only notification id 111 opens the offer from the
            // notification.
            int pushId = intent.getIntExtra(NotificationPublisher.NOTIFICATION_ID_KEY, 0);
            if (pushId != 0 && pushId == 111) {
                new OfferManager(this).openOfferFromNotification();
            }
        }
    }

    public void hideBottomNavigation() {
        // Slides the bar down and then removes its behavior, so it stays down until
        // showBottomNavigation or resetToDashboard attaches a behavior again.
        FirebaseCrashlytics.getInstance().setCustomKey("dnvskvj", "hideBottomNavigation");
        bottomNavigation = findViewById(R.id.dashBottomNavView_fl);

        if (bottomNavigation != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomNavigation.getLayoutParams();
            if (layoutParams.getBehavior() == null) {
                layoutParams.setBehavior(new BottomNavigationBehavior());
            }
            if (layoutParams.getBehavior() instanceof BottomNavigationBehavior)
                ((BottomNavigationBehavior) layoutParams.getBehavior()).slideDown(bottomNavigation);

            layoutParams.setBehavior(null);
            bottomNavigation.setLayoutParams(layoutParams);
        }
    }

    public final void hideTrialBanner() {
        // Hides without animation, unlike the banner's close button.
        View container = findViewById(R.id.container);

        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public final void hideWarningBanner() {
        View banner = findViewById(R.id.warningTop_cl);
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
    }

    public final void setupBottomNavigation() {
        bottomNavigation = findViewById(R.id.dashBottomNavView_fl);
        bottomNavigation.setBackgroundColor(ContextCompat.getColor(this, R.color.bottom_navigation_background));
        // The menu is cleared before inflating so repeated calls do not duplicate items; a null
        // tint list keeps the icons' own colours.
        bottomNavigation.getMenu().clear();
        bottomNavigation.inflateMenu(R.menu.dashboard_bottom_menu);
        bottomNavigation.setItemIconTintList(null);
        setupNavigationItems(bottomNavigation);
        bottomNavigation.setOnItemSelectedListener(this);
    }
}
