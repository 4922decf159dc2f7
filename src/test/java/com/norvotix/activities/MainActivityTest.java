/*
 * Drives MainActivity under Robolectric with a paused main looper that the tests advance by hand.
 * start builds the activity from an action and at most one integer extra, idles 300 ms and keeps
 * the controller so the After hook can tear it down. Each test then acts through the bottom bar,
 * toolbar views, back dispatcher, EventBus posts, SharedPreferences committed before the event
 * that reads them, or shadowed activity results. It checks fragments by tag, the selected tab,
 * dialog text and the bar's translation, and many steps also save PNG screenshots under target.
 * Most checks only hold once idle has run the posted work and animations.
 */
package com.norvotix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.microsoft.clarity.Clarity;
import com.norvotix.japanese.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.NotificationPublisher;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;

import courses.CoursesListFragment;
import courses.CoursesMainFragment;
import dashboard.DashboardFragment;
import data.ProgressRepository;
import events.MainEvent;
import favorites.FavoriteSearchFragment;
import favoritestab.FavoritesFragment;
import learn.LearnFragment;
import menu.MenuFragment;
import notifications.DashboardNotificationFragment;
import notifications.ReverseTrialOfferFragment;
import performance.PhotoFragment;
import status.StatusEvent;
import store.OfferFragment;
import toolstab.ToolsFragment;

/**
 * The main screen as the app reaches it: started with the intent action and extras SplashActivity
 * passes on, driven through its bar, buttons, back key, EventBus events and activity results.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Menu item ids of the five bottom bar entries; tab() turns each into the fragment tag
     * dash_bottom_fragment_ followed by the id.
     */
    private static final int HOME = R.id.dash_menu_home, LEARN = R.id.dash_menu_learn, FAVORITE = R.id.dash_menu_favorite,
            TOOLS = R.id.dash_menu_tools, MORE = R.id.dash_menu_more;
    /**
     * Controller of the activity under test; each start replaces it, so tests that start several
     * activities call stop first to tear the previous one down.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Puts the integer under the key action; with open_review and 4, the same key later holds 4 in
     * the Favorites tab's arguments.
     */
    private MainActivity start(String action, Integer extra) {
        return start(action, "action", extra);
    }

    private MainActivity start(String action, String key, Integer extra) {
        // When extra is null only the action is set, so plain launches carry no extras at all.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(action);
        if (extra != null) {
            intent.putExtra(key, extra);
        }
        // setup runs create, start, postCreate, resume and visible in order, and the 300 ms idle
        // lets the work posted during those steps run before the caller looks.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(300);
        return controller.get();
    }

    /**
     * Tears down the most recently started activity in lifecycle order; controller stays null when
     * a test fails before reaching any start.
     */
    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Advances the main looper's clock, running every message and animation frame due within that
     * time; a delayed step such as the 1500 ms launch actions runs only once the idled total
     * passes it.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns null when no fragment has that tag, which the tests use to check that an overlay was
     * removed.
     */
    private static Fragment find(MainActivity a, String tag) {
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static Fragment tab(MainActivity a, int id) {
        return find(a, "dash_bottom_fragment_" + id);
    }

    /**
     * Editor on the settings preferences file; callers use commit so the values are written before
     * the activity or an event reads them.
     */
    private static SharedPreferences.Editor settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
    }

    /**
     * Null both when no dialog was ever shown and when the latest one is no longer showing, so
     * assertNull means no dialog is up; it reads the standard message view, so it suits only
     * dialogs that use it.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Goes through the back dispatcher, so callbacks registered with it get the event, then idles
     * so fragment transactions and animations finish.
     */
    private static void back(MainActivity a) {
        a.getOnBackPressedDispatcher().onBackPressed();
        idle(300);
    }

    /** Draws the screen to target/main-NAME.png, to be looked at. */
    private static void png(Activity a, String name) throws Exception {
        png(a.getWindow().getDecorView(), name);
    }

    private static void png(View screen, String name) throws Exception {
        // The bitmap takes the view's laid-out size; a view with zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, since FileOutputStream does not create missing
        // folders.
        try (FileOutputStream out = new FileOutputStream(new File("target", "main-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Draws the dialog in front to target/main-NAME.png, then taps its positive button. */
    private static void tapDialog(String name) throws Exception {
        idle(100);
        // The cast assumes the latest dialog is an AlertDialog; the 100 ms idle before it lets a
        // dialog posted just now appear.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        png(dialog.getWindow().getDecorView(), name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void tabsShowTheirScreenWithABoldTitleAndSurviveRecreation() throws Exception {
        MainActivity a = start(null, null);
        // ids and screens are parallel arrays: entry i is a tab item and the fragment class it
        // must show.
        int[] ids = {HOME, LEARN, FAVORITE, TOOLS, MORE};
        Class<?>[] screens = {DashboardFragment.class, LearnFragment.class, FavoritesFragment.class, ToolsFragment.class, MenuFragment.class};
        for (int i = 0; i < ids.length; i++) {
            a.bottomNavigation.setSelectedItemId(ids[i]);
            idle(300);
            Fragment screen = tab(a, ids[i]);
            assertTrue(screens[i].isInstance(screen) && screen.isVisible());
            assertEquals(ids[i], a.selectedTab);
            // Only the selected item's title is bold, so a title left bold from an earlier
            // selection fails here.
            for (int id : ids) {
                TextView title = a.bottomNavigation.findViewById(id).findViewById(R.id.cellTitle_tv);
                assertEquals(id == ids[i], title.getTypeface().isBold());
            }
            png(a, "tab-" + i);
            // Selecting the already selected item again must keep the same fragment instance
            // rather than build a new one.
            a.bottomNavigation.setSelectedItemId(ids[i]);
            idle(300);
            assertSame(screen, tab(a, ids[i]));
        }
        a.bottomNavigation.setSelectedItemId(TOOLS);
        idle(300);
        // Recreating after choosing Tools checks that the selected tab and its visible fragment
        // come back from saved state, with Home hidden.
        controller.recreate();
        idle(300);
        a = controller.get();
        assertEquals(TOOLS, a.selectedTab);
        assertTrue(tab(a, TOOLS).isVisible());
        assertFalse(tab(a, HOME).isVisible());
        a.bottomNavigation.setSelectedItemId(HOME);
        idle(300);
        // A second recreate, this time on Home, then a switch to Learn: the restored Home fragment
        // must be hidden, not left showing under the new tab.
        controller.recreate();
        idle(300);
        a = controller.get();
        a.bottomNavigation.setSelectedItemId(LEARN);
        idle(300);
        assertTrue(tab(a, LEARN).isVisible());
        assertFalse(tab(a, HOME).isVisible());
    }

    @Test
    public void flagBagAndSearchOpenOverlaysThatBackCloses() throws Exception {
        // Two items in the cart before launch, so the bag badge must be visible from the start.
        settings().putInt("cart_count", 2).commit();
        MainActivity a = start(null, null);
        View badge = a.findViewById(R.id.bagHasItem_rl);
        assertEquals(View.VISIBLE, badge.getVisibility());
        a.bottomNavigation.setSelectedItemId(LEARN);
        idle(300);

        // The flag opens the course screen over the Learn tab and slides the bottom bar down to a
        // positive translationY; back removes the screen and returns the bar to 0.
        a.findViewById(R.id.toolbarFlag_rl).performClick();
        idle(500);
        assertTrue(find(a, "courses_main_fragment") instanceof CoursesMainFragment);
        assertTrue(a.bottomNavigation.getTranslationY() > 0);
        png(a, "courses");
        back(a);
        assertNull(find(a, "courses_main_fragment"));
        assertEquals(0f, a.bottomNavigation.getTranslationY(), 0f);

        // The bag opens the notices screen and hides the badge while it is open; the badge is
        // visible again once the later overlays are closed.
        a.findViewById(R.id.bag_rl).performClick();
        idle(500);
        assertTrue(find(a, "dashboard_notification_fragment") instanceof DashboardNotificationFragment);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertTrue(a.bottomNavigation.getTranslationY() > 0);
        png(a, "notices");
        back(a);
        assertNull(find(a, "dashboard_notification_fragment"));

        a.findViewById(R.id.favoriteSearch_iv).performClick();
        idle(300);
        assertTrue(find(a, "fav_search_frag") instanceof FavoriteSearchFragment);
        png(a, "search");
        back(a);
        assertNull(find(a, "fav_search_frag"));
        assertEquals(View.VISIBLE, badge.getVisibility());

        // With no overlay left, back on Learn goes to Home instead of leaving, and only back on
        // Home finishes the activity.
        back(a);
        assertEquals(HOME, a.selectedTab);
        assertTrue(tab(a, HOME).isVisible());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void launchActionsActAfterASecondAndAHalf() throws Exception {
        // start has idled only 300 ms, so the action has not run yet; after 1500 ms more the
        // Favorites tab is selected with 4 in its arguments.
        MainActivity a = start("open_review", 4);
        assertEquals(HOME, a.selectedTab);
        idle(1500);
        assertEquals(FAVORITE, a.selectedTab);
        assertEquals(4, tab(a, FAVORITE).requireArguments().getInt("action"));
        stop();

        // The notification id extra 111, the id SplashActivityTest finds on its trial reminder,
        // selects Tools during start, without the delay the actions wait for.
        a = start(null, NotificationPublisher.NOTIFICATION_ID_KEY, 111);
        assertEquals(TOOLS, a.selectedTab);
        stop();

        // open_share waits 2000 ms here and opens the menu screen with MenuID 16, which back
        // closes.
        a = start("open_share", null);
        idle(2000);
        assertEquals(16, find(a, "menu_without_menu").requireArguments().getInt("MenuID"));
        png(a, "menu-16");
        back(a);
        assertNull(find(a, "menu_without_menu"));
        stop();

        // open_store selects Tools and open_tools selects Favorites, each after the 1500 ms delay.
        a = start("open_store", null);
        idle(1500);
        assertEquals(TOOLS, a.selectedTab);
        stop();

        a = start("open_tools", null);
        idle(1500);
        assertEquals(FAVORITE, a.selectedTab);
        stop();

        // chose_levels opens the full course list, and back removes it.
        a = start("chose_levels", null);
        idle(1500);
        assertTrue(find(a, "courses_all_list_fragment") instanceof CoursesListFragment);
        png(a, "course-list");
        back(a);
        assertNull(find(a, "courses_all_list_fragment"));
        stop();

        // The activity clears the intent's action once the reverse trial offer is handled, so a
        // later read of the same intent finds no action.
        a = start("open_reverse_trial_offer", null);
        idle(2000);
        Fragment offer = find(a, "AdGift3DaysExpiredFragment");
        assertTrue(offer instanceof ReverseTrialOfferFragment);
        assertNull(a.getIntent().getAction());
        png(a, "reverse-trial");
        // The offer's action button grants no premium here; the close button then removes the
        // offer.
        offer.requireView().findViewById(R.id.overlayAction_tv).performClick();
        idle(300);
        assertFalse(ProgressRepository.getInstance(a).hasPremium(0));
        offer.requireView().findViewById(R.id.overlayClose_tv).performClick();
        idle(300);
        assertNull(find(a, "AdGift3DaysExpiredFragment"));
    }

    @Test
    public void eventsFromOtherScreensChangeTheScreen() {
        MainActivity a = start(null, null);
        // Each MainEvent is checked only by its effect: code 3 with 7 puts 7 in the Tools tab's
        // action argument, and code 13 with 5 puts 5 in Favorites.
        EventBus.getDefault().post(new MainEvent(3, 7));
        idle(300);
        assertEquals(7, tab(a, TOOLS).requireArguments().getInt("action"));
        EventBus.getDefault().post(new MainEvent(13, 5));
        idle(300);
        assertEquals(5, tab(a, FAVORITE).requireArguments().getInt("action"));
        // Code 5 opens the course list in full screen and slides the bar away; back restores the
        // bar, code 6 hides it and code 7 shows it again.
        EventBus.getDefault().post(new MainEvent(5));
        idle(500);
        assertTrue(find(a, "courses_all_list_fragment").requireArguments().getBoolean("fullScreen"));
        assertTrue(a.bottomNavigation.getTranslationY() > 0);
        back(a);
        idle(500);
        assertEquals(0f, a.bottomNavigation.getTranslationY(), 0f);
        EventBus.getDefault().post(new MainEvent(6));
        idle(500);
        assertTrue(a.bottomNavigation.getTranslationY() > 0);
        EventBus.getDefault().post(new MainEvent(7));
        idle(500);
        assertEquals(0f, a.bottomNavigation.getTranslationY(), 0f);

        // The count is read from settings when code 25 arrives, so the commit must come before the
        // post.
        settings().putInt("cart_count", 3).commit();
        EventBus.getDefault().post(new MainEvent(25));
        idle(100);
        assertEquals("3", ((TextView) a.findViewById(R.id.bagCount_tv)).getText().toString());
        // Posted without idling: after codes 44 and 17 and a completed status, an offer is pending
        // while the user still has no premium.
        EventBus.getDefault().post(new MainEvent(44));
        EventBus.getDefault().post(new MainEvent(17));
        EventBus.getDefault().post(new StatusEvent(StatusEvent.COMPLETED));
        assertTrue(a.offerPending);
        assertFalse(a.hasPremium);
    }

    @Test
    public void bannersShowCollapseAndTheTrialBuyStaysUnpaid() throws Exception {
        MainActivity a = start(null, null);
        View warning = a.findViewById(R.id.warningTop_cl);
        // Code 21 with 3 and 0L shows the top warning with 3 in its title; the check needs both a
        // height and full alpha, so a banner still animating in would fail it.
        EventBus.getDefault().post(new MainEvent(21, 3, 0L));
        idle(1000);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertTrue(warning.getHeight() > 0 && warning.getAlpha() == 1f);
        assertTrue(((TextView) a.findViewById(R.id.warningTopTitle_tv)).getText().toString().contains("3"));
        png(a, "warning");
        // The close button and the timer both collapse the banner to GONE, and the timer also
        // selects Tools.
        a.findViewById(R.id.warningClose_ll).performClick();
        idle(1000);
        assertEquals(View.GONE, warning.getVisibility());
        EventBus.getDefault().post(new MainEvent(21, 3, 0L));
        idle(1000);
        assertTrue(warning.getHeight() > 0 && warning.getAlpha() == 1f);
        a.findViewById(R.id.warningTopTimer_tv).performClick();
        idle(1000);
        assertEquals(View.GONE, warning.getVisibility());
        assertEquals(TOOLS, a.selectedTab);
        EventBus.getDefault().post(new MainEvent(22));

        View trial = a.findViewById(R.id.container);
        // With no offer stored, code 32 leaves the trial banner hidden.
        EventBus.getDefault().post(new MainEvent(32));
        idle(1000);
        assertEquals(View.GONE, trial.getVisibility());
        // A price under the product id and a freetrial offer ending 3 600 000 ms, one hour, from
        // now; with these, code 32 shows the banner with the trial highlight and no subtitle.
        settings().putString("price_com.fel.one.premium.lifetime", "9.99 EUR").commit();
        a.getSharedPreferences("offers", Context.MODE_PRIVATE).edit().putString("product_id", "com.fel.one.premium.lifetime")
                .putString("type", "freetrial").putString("label", "Premium").putInt("trial_days", 7)
                .putLong("end", System.currentTimeMillis() + 3_600_000L).commit();
        EventBus.getDefault().post(new MainEvent(32));
        idle(1000);
        assertTrue(trial.getHeight() > 0 && trial.getAlpha() == 1f);
        assertEquals(View.VISIBLE, a.findViewById(R.id.freeTrialHighlight_tv).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.text2_tv).getVisibility());
        png(a, "trial");
        // The buy tap gets no store answer here, so afterwards no purchase is in progress and
        // premium stays off.
        a.findViewById(R.id.purchaseButton_ll).performClick();
        idle(300);
        assertFalse(a.purchaseInProgress);
        assertFalse(ProgressRepository.getInstance(a).hasPremium(0));
        EventBus.getDefault().post(new MainEvent(42));
        // Closing hides the banner, yet a later code 32 shows it again while the offer is still
        // stored.
        a.findViewById(R.id.close_ll).performClick();
        idle(1000);
        assertEquals(View.GONE, trial.getVisibility());
        EventBus.getDefault().post(new MainEvent(32));
        idle(1000);
        assertTrue(trial.getHeight() > 0 && trial.getAlpha() == 1f);
        // offer_day set to today turns the banner to its last-day form: the label Premium as
        // subtitle and no close button.
        settings().putInt("offer_day", AppUtils.getCurrentDay()).commit();
        EventBus.getDefault().post(new MainEvent(32));
        idle(1000);
        TextView subtitle = a.findViewById(R.id.text2_tv);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals("Premium", subtitle.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.close_ll).getVisibility());
        png(a, "trial-last-day");
        // Code 23 hides the banner at once, before any idle; with the offers file cleared, codes
        // 32 and 42 do not bring it back.
        EventBus.getDefault().post(new MainEvent(23));
        assertEquals(View.GONE, trial.getVisibility());
        a.getSharedPreferences("offers", Context.MODE_PRIVATE).edit().clear().commit();
        EventBus.getDefault().post(new MainEvent(32));
        EventBus.getDefault().post(new MainEvent(42));
        assertEquals(View.GONE, trial.getVisibility());
    }

    @Test
    public void promosFromStoredStateShowOneAtATime() throws Exception {
        MainActivity a = start(null, null);
        // A first launch shows the What's New dialog during start; once it is tapped, codes 17 and
        // 43 show no other dialog.
        assertEquals(a.getString(R.string.whats_new_text), dialogText());
        tapDialog("promo-whats-new");
        EventBus.getDefault().post(new MainEvent(17));
        EventBus.getDefault().post(new MainEvent(43));
        assertNull(dialogText());

        // Study time keyed by course 0 and date: one minute yesterday and eleven today, with a
        // review already requested.
        String yesterday = LocalDate.now().minusDays(1).toString();
        a.getSharedPreferences("study_time", Context.MODE_PRIVATE).edit().putLong("0_" + yesterday, 60000L)
                .putLong("0_" + AppUtils.getTodayKey(), 11 * 60000L).commit();
        settings().putBoolean("review_requested", true).commit();
        // Dialogs expected on successive code 17 posts: a 2-day streak from yesterday plus today,
        // the rating request, the goal message with 11 of 10 minutes from today's 11 × 60000 ms,
        // and finally none.
        String[] promos = {a.getString(R.string.promo_streak_message, 2), a.getString(R.string.promo_rate_message),
                a.getString(R.string.promo_goal_message, 11, 10), null};
        for (int i = 0; i < promos.length; i++) {
            EventBus.getDefault().post(new MainEvent(17));
            assertEquals(promos[i], dialogText());
            if (promos[i] != null) {
                tapDialog("promo-" + i);
            }
        }
        // Tapping the rating promo started a store page for this package.
        assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());

        // The trial offer value is set, but premium_0 set to true in progress keeps a completed
        // status from showing the trial promo.
        settings().putInt("offer_value_trial", 1).commit();
        a.getSharedPreferences("progress", Context.MODE_PRIVATE).edit().putBoolean("premium_0", true).commit();
        EventBus.getDefault().post(new StatusEvent(StatusEvent.COMPLETED));
        assertNull(dialogText());
        a.getSharedPreferences("progress", Context.MODE_PRIVATE).edit().putBoolean("premium_0", false).commit();
        // Without premium the same status shows the trial promo; tapping it opens the offer
        // screen, and a further completed status shows nothing more.
        EventBus.getDefault().post(new StatusEvent(StatusEvent.COMPLETED));
        assertEquals(a.getString(R.string.promo_trial_message), dialogText());
        tapDialog("promo-trial");
        assertTrue(find(a, "offer_fragment_tag") instanceof OfferFragment);
        png(a, "promo-trial-offer");
        EventBus.getDefault().post(new StatusEvent(StatusEvent.COMPLETED));
        assertNull(dialogText());
    }

    @Test
    public void theCourseListGivesTheFlagAndTheBagBackWhenItCloses() throws Exception {
        MainActivity a = start(null, null);
        ImageView bag = a.findViewById(R.id.bagIcon_iv);
        // While the course list from code 5 is open, the flag carries the add_course tag and the
        // bag shows its disabled icon.
        EventBus.getDefault().post(new MainEvent(5));
        idle(500);
        assertEquals("add_course", a.flagImage.getTag());
        assertSame(a.getDrawable(R.drawable.ic_bag_disabled).getConstantState(), bag.getDrawable().getConstantState());
        // A bag tap while the list is open, then one back, leaves neither the list nor the notices
        // screen and restores the flag tag and bag icon.
        a.findViewById(R.id.bag_rl).performClick();
        back(a);
        assertNull(find(a, "courses_all_list_fragment"));
        assertNull(find(a, "dashboard_notification_fragment"));
        assertNull(a.flagImage.getTag());
        assertSame(a.getDrawable(R.drawable.ic_bag).getConstantState(), bag.getDrawable().getConstantState());
        png(a, "toolbar-after-list");
        // Once restored, the bag opens the notices screen as usual.
        a.findViewById(R.id.bag_rl).performClick();
        idle(300);
        assertTrue(find(a, "dashboard_notification_fragment") instanceof DashboardNotificationFragment);
    }

    @Test
    public void supportWithNoTicketsAndOffline() {
        MainActivity a = start(null, null);
        // With no support requests the unread count stays at -1 and the badge stays hidden.
        assertEquals(-1, a.unreadRequestCount);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.bagHasItem_rl).getVisibility());
        // Code 0 then code 1 starts a SENDTO intent while online; with the active network removed,
        // code 1 shows the no-connection dialog and starts nothing.
        EventBus.getDefault().post(new MainEvent(0));
        EventBus.getDefault().post(new MainEvent(1));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EventBus.getDefault().post(new MainEvent(1));
        assertEquals(a.getString(R.string.no_connection_message), dialogText());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void resultsOfTheGamePhotoPickerAndSurvey() throws Exception {
        MainActivity a = start(null, null);
        // Three results for the game started under request code 777: 88 shows the result dialog,
        // which is dismissed so the next round starts clean; after 888 and RESULT_OK, Tools is
        // selected.
        for (int result : new int[]{88, 888, Activity.RESULT_OK}) {
            a.openGameActivity();
            Intent game = shadowOf(a).getNextStartedActivity();
            assertEquals(777, shadowOf(a).getNextStartedActivityForResult().requestCode);
            shadowOf(a).receiveResult(game, result, null);
            idle(300);
            if (result == 88) {
                assertEquals(a.getString(R.string.result_dialog_message), dialogText());
                ShadowDialog.getLatestDialog().dismiss();
            }
        }
        assertEquals(TOOLS, a.selectedTab);
        Intent pick = new Intent(Intent.ACTION_PICK);
        // Request code 911 with a picked image URI opens the photo overlay with that image loaded;
        // back removes it.
        a.startActivityForResult(pick, 911);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("android.resource://" + a.getPackageName() + "/" + R.drawable.ic_offer_premium)));
        idle(300);
        Fragment photo = find(a, "performance_show_photo_fragment_tag");
        assertTrue(photo instanceof PhotoFragment);
        assertNotNull(((ImageView) photo.requireView().findViewById(R.id.overlayImage_iv)).getDrawable());
        png(a, "photo");
        back(a);
        assertNull(find(a, "performance_show_photo_fragment_tag"));

        Intent survey = new Intent(a, NPSActivity.class);
        // The empty loop drains every activity started so far, so the next read sees only what the
        // survey result starts: a VIEW intent for score 9 and nothing for 8.
        for (int score : new int[]{8, 9}) {
            a.startActivityForResult(survey, 987);
            while (shadowOf(a).getNextStartedActivity() != null) {
            }
            shadowOf(a).receiveResult(survey, score, null);
            Intent review = shadowOf(a).getNextStartedActivity();
            assertEquals(score >= 9, review != null && Intent.ACTION_VIEW.equals(review.getAction()));
        }
    }

    @Test
    public void delayedStartUpWorkAndClarity() {
        MainActivity a = start(null, null);
        // Without the remote clarity flag no session starts.
        assertNull(Clarity.getCurrentSessionId());
        // After 3000 ms the welcome dialog is up and the daily and streak reminders 2 and 3 are
        // stored, but the rate notification only after 2600 ms more.
        idle(3000);
        assertEquals(a.getString(R.string.welcome_message), dialogText());
        SharedPreferences alarms = a.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        assertTrue(alarms.contains("DAILYREMINDER_2_time") && alarms.contains("DAILYREMINDER_3_time")
                && alarms.contains("REMINDERSTREAK_2_time") && alarms.contains("REMINDERSTREAK_3_time"));
        assertFalse(alarms.contains("RATE_NOTIFICATION_1_time"));
        idle(2600);
        assertTrue(alarms.contains("RATE_NOTIFICATION_1_time"));
        ShadowDialog.getLatestDialog().dismiss();
        stop();

        // A second launch with the clarity flag, launch_count 5 and whats_new_version 1841 starts
        // a session and shows no dialog within 3000 ms.
        a.getSharedPreferences("remote_flags", Context.MODE_PRIVATE).edit().putBoolean("clarity", true).commit();
        settings().putInt("launch_count", 5).putInt("whats_new_version", 1841).commit();
        a = start(null, null);
        assertNotNull(Clarity.getCurrentSessionId());
        idle(3000);
        assertNull(dialogText());
    }
}
