/*
 * Runs SplashActivity under Robolectric from launcher, link, notification and action intents, with
 * prefs and databases prepared first to pick the path: first run, returning user, old-version
 * migration, offers or subscriber. launch swaps in a progress bar that finishes each animation at
 * once and records every new value. run then alternates 200 ms of main-looper time with a wait on
 * a background task, so database loading and queued steps complete. Each test checks the fragment
 * in splash_container, the next started activity, stored prefs, alarms and purchaseInfo.
 */
package com.norvotix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.norvotix.japanese.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.LocalNotificationManager;
import com.norvotix.utils.NotificationPublisher;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import database.BaseDatabase;
import helpers.BackgroundTask;
import launcher.WhatsNewFragment;
import model.MessageEvent;
import onboarding.OnboardingFragment;
import scheduling.NotificationScheduler;
import store.OfferFragment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * JUnit makes a new test instance for each test, so every test starts with an empty progress
     * list.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Integer> progress = new ArrayList<>();

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * app_started and launch_count 3 mark a user who has launched before, so start-up skips
     * onboarding; apply is enough because the in-memory values are visible at once.
     */
    private void returningUser() {
        prefs("settings").edit().putBoolean("app_started", true).putInt("launch_count", 3).apply();
    }

    // Starts the screen as Android does; the progress bar completes each animation at once and
    // records the values it reaches.
    private SplashActivity launch(Intent intent) {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).create();
        SplashActivity activity = controller.get();
        // Swapped in after create and before start, so progress set from start onward goes through
        // this bar.
        activity.progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal) {
            {
                // A maximum of 1000 matches the expected steps, which end at 1000.
                setMax(1000);
            }

            @Override
            public void startAnimation(Animation animation) {
                // Asking for the frame at time 0 and then one well past the end runs the animation
                // to its final value inside this call, so no frames need driving.
                animation.getTransformation(0, new Transformation());
                animation.getTransformation(10_000, new Transformation());
            }

            @Override
            public synchronized void setProgress(int value) {
                super.setProgress(value);
                // Only changes are recorded, so repeated calls with the same value appear once in
                // the list.
                if (progress.isEmpty() || progress.get(progress.size() - 1) != value) {
                    progress.add(value);
                }
            }
        };
        controller.start().postCreate(null).resume().visible();
        run();
        return activity;
    }

    private SplashActivity launch(String action, Uri data) {
        Intent intent = new Intent(app, SplashActivity.class).setAction(action).setData(data);
        return launch(intent);
    }

    // Lets the main looper run, each time waiting for the background steps queued so far.
    private static void run() {
        // 25 rounds of 200 ms give 5 seconds of looper time; an interrupt fails the test rather
        // than going on with a half-run start-up.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            CountDownLatch done = new CountDownLatch(1);
            new BackgroundTask() {
                @Override
                public Object runTask(Object[] params) {
                    done.countDown();
                    return null;
                }
            }.execute();
            try {
                done.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Fragment shown(SplashActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.splash_container);
    }

    private static String nextStarted(SplashActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Explicit intents give the class name; implicit ones give the action and data joined by a
        // space, as the reminder test expects for its news link.
        return next == null ? null : next.getComponent() == null ? next.getAction() + " " + next.getData() : next.getComponent().getClassName();
    }

    private int count(BaseDatabase database, String table) {
        // count(*) returns exactly one row, so moveToFirst always lands on it; the cursor closes
        // with the try.
        try (Cursor cursor = database.rawQuery("select count(*) from " + table)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void firstLaunchLoadsTheDataInStepsThenShowsOnboarding() {
        // The package's launch intent, as the home screen would start it.
        SplashActivity activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        // Each loading step sets one value: 0, 250, 500, 750, 900, then 1000.
        assertEquals(List.of(0, 250, 500, 750, 900, 1000), progress);
        assertTrue(count(new BaseDatabase(app, "Courses.db", null), "Levels") > 0);
        assertTrue(count(database.WordsDatabase.getInstance(app), "Words") > 0);
        assertTrue(count(database.PhrasesDatabase.getInstance(app), "Phrases") > 0);
        assertTrue(count(database.LanguagesDatabase.getInstance(app), "Languages") > 0);
        assertTrue(count(database.UserDatabase.getInstance(app), "CategoryState") > 0);
        // A first run stops on onboarding and starts no other activity until its button is tapped.
        assertTrue(shown(activity) instanceof OnboardingFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_container).getVisibility());
        assertNull(nextStarted(activity));

        shown(activity).requireView().findViewById(R.id.screen_button).performClick();
        run();
        // The init task has counted this launch by now, so startNext shows What's New.
        assertEquals(1, prefs("settings").getInt("launch_count", 0));
        assertTrue(shown(activity) instanceof WhatsNewFragment);
    }

    @Test
    public void streakReminderShowsAfterTheFirstLaunchForAUserWithAStreak() throws Exception {
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // One minute studied yesterday in the current course, then a streak reminder scheduled
        // with 2, the course and 1.
        int course = AppUtils.getLanguageId(app);
        prefs("study_time").edit().putLong(course + "_" + LocalDate.now().minusDays(1), 60000L).commit();
        LocalNotificationManager.getInstance(app, false).scheduleStreakReminder(2, course, 1);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The list is copied before firing, so alarms scheduled while the loop runs cannot change
        // the one being walked.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            if ("REMINDERSTREAK".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("type"))) {
                alarms.fireAlarm(alarm);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The course's texts come with the app: a variant for a streak under 3 days, filled with the day.
        assertTrue(shown.get(0).extras.getString(Notification.EXTRA_TEXT).matches("REMINDERSTREAK_[1-6]_MESSAGE 2"));
    }

    @Test
    public void returningLaunchShowsWhatsNewSchedulesTheTrialReminderAndOpensMain() throws Exception {
        returningUser();
        // The store lists the trial plan (a test's own call; with no store nothing is listed).
        BillingManager billing = BillingManager.getInstance(app);
        billing.setProductDetailsListener(new BillingManager.ProductDetailsListener() {
            @Override
            public void onError(String message) {
            }

            @Override
            public void onProductDetails(ArrayList productDetails) {
            }
        });
        // An OK response listing one subs product is fed in directly.
        billing.onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                List.of(new SkuDetails("{'productId':'m12t7','type':'subs'}")));
        // Exact alarms are allowed so the trial reminder can be scheduled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        SplashActivity activity = launch(null, null);

        assertTrue(prefs("settings").getBoolean("languages_migrated", false));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Keeps the last scheduled alarm whose intent targets NotificationPublisher.
        for (ShadowAlarmManager.ScheduledAlarm each : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (NotificationPublisher.class.getName().equals(shadowOf(each.operation).getSavedIntent().getComponent().getClassName())) {
                alarm = each;
            }
        }
        // Days until the alarm: the gap in ms divided by 86 400 000 ms a day and rounded, so an
        // alarm 4 days ahead gives 4 despite the few ms the test itself takes.
        assertEquals(4, Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 86_400_000.0));
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        // Notification id 111, the id MainActivityTest launches with to open Tools, and a built
        // notification that has its small icon.
        assertEquals(111, reminder.getIntExtra(NotificationPublisher.NOTIFICATION_ID_KEY, 0));
        assertNotNull(((Notification) reminder.getParcelableExtra(NotificationPublisher.NOTIFICATION_KEY)).getSmallIcon());

        assertTrue(shown(activity) instanceof WhatsNewFragment);
        assertNull(nextStarted(activity));
        // What's New holds start-up; its button starts MainActivity and stores 1841 as the seen
        // version.
        shown(activity).requireView().findViewById(R.id.screen_button).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
        assertEquals(1841, prefs("settings").getInt("whats_new_version", 0));
    }

    @Test
    public void progressOfAnOldVersionMovesToItsDatabases() {
        returningUser();
        // With last_db_version 5 the launch moves progress, and whats_new_version 1841 keeps
        // What's New out of the way.
        prefs("settings").edit().putInt("last_db_version", 5).putInt("whats_new_version", 1841).apply();
        // Both old files are created from user.sql, and P_FEL_User.db has its totalProgress rows
        // removed before launch.
        new BaseDatabase(app, "D_FEL_User.db", "user.sql");
        new BaseDatabase(app, "P_FEL_User.db", "user.sql").execSql("DELETE FROM totalProgress");
        BaseDatabase user = database.UserDatabase.getInstance(app);
        user.execSql("INSERT INTO inAppDuration VALUES ('2026-01-01', 1, 60)");
        user.execSql("INSERT INTO levelProgress VALUES (1, 2, 80)");
        launch(null, null);

        // After launch the duration row is in D_FEL_User.db and the level row in P_FEL_User.db,
        // and the level row is gone from the current user database.
        assertEquals(1, count(new BaseDatabase(app, "D_FEL_User.db", null), "inAppDuration"));
        assertEquals(1, count(new BaseDatabase(app, "P_FEL_User.db", null), "levelProgress"));
        assertEquals(0, count(user, "levelProgress"));
    }

    @Test
    public void linkOfferIsShownAndStartUpGoesOnWhenItCloses() {
        returningUser();
        prefs("settings").edit().putInt("whats_new_version", 1841).apply();
        // The link reaches the app as Android delivers it: through the manifest's filter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.language-app.example/?offer=50&offer_lifetime=30"
                + "&offer_family_one=30&invitedby=friend&custom-token=tok&favid=7&onboard=1&skip=2&type=3"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager finds the activity the manifest filter names, and
        // the launch targets that component.
        ActivityInfo target = app.getPackageManager().resolveActivity(link, 0).activityInfo;
        SplashActivity activity = launch(link.setClassName(target.packageName, target.name));

        // The link's parameters land in prefs: both 30 values, the inviter, the favorite id and
        // skip 2.
        assertEquals(30, prefs("settings").getInt("offer_value_offer_lifetime", 0));
        assertEquals(30, prefs("settings").getInt("offer_value_offer_family_one", 0));
        assertEquals("friend", prefs("invites").getString("invited_by", null));
        assertEquals("7", prefs("settings").getString("favorite_id", null));
        assertEquals(2, prefs("settings").getInt("onboarding_skip", 0));
        // The offer holds start-up until its button is tapped; then MainActivity starts.
        assertTrue(shown(activity) instanceof OfferFragment);
        assertEquals("com.fel.premium.lifetime", activity.purchaseInfo[0]);
        assertNull(nextStarted(activity));

        shown(activity).requireView().findViewById(R.id.screen_button).performClick();
        run();
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
        // The stored lifetime offer was shown: the next launch does not show it again.
        assertNull(shown(launch(null, null)));
    }

    @Test
    public void trialAndSixMonthOffersAreShownOnce() {
        returningUser();
        // For each offer value the first launch shows the offer and the second does not; the value
        // is removed before the next offer is tried.
        for (String offer : new String[]{"trial", "offer6month"}) {
            prefs("settings").edit().putInt("offer_value_" + offer, 1).apply();
            assertTrue(shown(launch(null, null)) instanceof OfferFragment);
            assertFalse(shown(launch(null, null)) instanceof OfferFragment);
            prefs("settings").edit().remove("offer_value_" + offer).apply();
        }
    }

    @Test
    public void discountNotificationTapShowsItsOfferAndBuyLeavesTheUserUnpaid() throws Exception {
        returningUser();
        prefs("settings").edit().putInt("whats_new_version", 1841).putBoolean("available_m12d50", true).apply();
        // Subscription product data with a primary and a secondary plan, stored before the
        // notification is built.
        prefs("progress").edit().putString("product_com.fel.one.subscription", "{'primary':{'code':'m1','period':'p1m','price':10000000},"
                + "'secondary':{'code':'m12d50','period':'p1y','price':60000000}}").apply();
        // Title and message formats for course 0, written to files/notifications/0 before the
        // alarm fires.
        File texts = new File(app.getFilesDir(), "notifications/0");
        texts.getParentFile().mkdirs();
        Files.writeString(texts.toPath(), "{'DISCOUNT_5_TITLE':'Sale %s','DISCOUNT_5_MESSAGE':'%s off'}");
        NotificationScheduler scheduler = new NotificationScheduler();
        // Scheduled for now and fired at once; the resulting notification's content intent then
        // launches the splash.
        scheduler.schedule(app, "DISCOUNT", 0, 5, scheduler.getAction("DISCOUNT"), System.currentTimeMillis());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SplashActivity activity = launch(shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent());

        assertTrue(shown(activity) instanceof OfferFragment);
        // The tapped discount points the offer at the subscription product and its secondary code.
        assertEquals("com.fel.one.subscription m12d50", activity.purchaseInfo[0] + " " + activity.purchaseInfo[1]);
        View buy = shown(activity).requireView().findViewById(R.id.offer_buy);
        assertEquals(View.VISIBLE, buy.getVisibility());
        // Verbose logging for BillingClient lets the test read its connection log.
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE);
        buy.performClick();
        run();
        // The billing client was asked to connect; with no store it answers unpaid and the screen stays.
        assertTrue(ShadowLog.getLogsForTag("BillingClient").stream().anyMatch(log -> log.msg.startsWith("Starting in-app billing")));
        assertTrue(shown(activity) instanceof OfferFragment);
        assertNull(nextStarted(activity));
        assertFalse(prefs("settings").getBoolean("purchased_com.fel.one.subscription", false));
    }

    @Test
    public void launchActionsAndLinksSetTheOffer() {
        returningUser();
        // Each launch action sets its own code in purchaseInfo[1]; the six-month link gives m6d50
        // once plan_m6d50 is set in subscriptions.
        assertEquals("m12d50", launch("rate_offer", null).purchaseInfo[1]);
        assertEquals("m12d30", launch("open_deep_link", null).purchaseInfo[1]);
        prefs("subscriptions").edit().putBoolean("plan_m6d50", true).apply();
        assertEquals("m6d50", launch(null, Uri.parse("https://www.language-app.example/?offer6month=1")).purchaseInfo[1]);

        // A non-numeric offer value leaves no pending offer and no code.
        SplashActivity bad = launch(null, Uri.parse("https://www.language-app.example/?offer=abc"));
        assertFalse(bad.pendingOffer);
        assertNull(bad.purchaseInfo[1]);
    }

    @Test
    public void subscriberGoesStraightOn() {
        returningUser();
        prefs("settings").edit().putInt("whats_new_version", 1841).apply();
        // An active subscription entry skips the offer even with rate_offer and goes straight to
        // MainActivity.
        prefs("subscriptions").edit().putBoolean("active_", true).putInt("type_", 0).apply();
        SplashActivity activity = launch("rate_offer", null);

        assertNull(shown(activity));
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void reminderLaunchCancelsItsNotificationAndPushExtrasAreHandled() {
        returningUser();
        prefs("settings").edit().putInt("whats_new_version", 1841).apply();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 5 is posted first so the launch can be seen to cancel it.
        manager.notify(5, new androidx.core.app.NotificationCompat.Builder(app, "Promotions").setSmallIcon(R.drawable.logo_about_us_v2).build());
        Intent intent = new Intent(app, SplashActivity.class).setAction("reminder").putExtra("isNotificationAction", true)
                .putExtra("type", "DAILYREMINDER").putExtra("id", 2).putExtra("notificationID", 5)
                .putExtra("url", "https://www.language-app.example/news").putExtra("offer", "40");
        SplashActivity activity = launch(intent);

        assertNull(shadowOf(manager).getNotification(5));
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.startsWith("appnotification_open")));
        // The id extra 2 ends up as daily_state in offers, the url extra opens as a VIEW intent,
        // and the offer extra 40 sets the code.
        assertEquals(2, prefs("offers").getInt("daily_state", 0));
        assertEquals("android.intent.action.VIEW https://www.language-app.example/news", nextStarted(activity));
        assertEquals("m12d40", activity.purchaseInfo[1]);
        // Reading the pushed link consumed it: a later plain launch shows no offer.
        assertNull(launch(null, null).purchaseInfo[1]);
    }

    @Test
    public void busEventNineContinuesStartUpWhileAnOfferIsShown() {
        returningUser();
        prefs("settings").edit().putInt("whats_new_version", 1841).apply();
        SplashActivity activity = launch("rate_offer", null);
        assertTrue(shown(activity) instanceof OfferFragment);
        assertNull(nextStarted(activity));

        // A MessageEvent of 9 on the bus continues start-up while the offer is still shown,
        // starting MainActivity.
        EventBus.getDefault().post(new MessageEvent(9));
        run();
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
    }
}
