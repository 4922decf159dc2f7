package com.norvotix.activities.baseGames;

import static com.norvotix.activities.baseGames.GameTestSupport.draw;
import static com.norvotix.activities.baseGames.GameTestSupport.idle;
import static com.norvotix.activities.baseGames.GameTestSupport.intent;
import static com.norvotix.activities.baseGames.GameTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.norvotix.activities.MainActivity;
import com.norvotix.japanese.R;
import com.norvotix.utils.BillingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import events.MainEvent;
import game.GameEvent;
import game.PackDescription;
import game.PermissionEvent;
import listening.ListeningFragment;
import practice.MicrophoneEvent;
import rules.RulesData;

/** AbstractActivity's menu, rules and description pages, hints purchase, permissions and audio. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameServicesTest {
    private final GameTestSupport bus = new GameTestSupport();

    @After
    public void tearDown() {
        bus.close();
    }

    private static wpActivity host() {
        return start(wpActivity.class, intent(wpActivity.class).putExtra("gameTypeFlag", 2).putExtra("SubtopicID", 2).putExtra("TopicTitleGame", "Hiragana"));
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void menuRulesAndDescription() throws Exception {
        wpActivity a = host();
        a.addFlowers(4);
        a.showTitle(2, 5, "Game", false);
        idle(500);
        a.contentLayout.findViewById(R.id.menu_button).performClick();
        idle(500);
        Bundle menu = a.getSupportFragmentManager().findFragmentByTag("menuingame").getArguments();
        assertEquals("Vowels", menu.getString("SubtopicTitleGame"));
        assertEquals(4, menu.getInt("Flowers"));
        assertEquals(2, menu.getInt("gameTypeFlag"));
        assertEquals(3, bus.last(GameEvent.class).action);
        draw(a, "menu");

        a.showRules(1, new RulesData("Five vowels", "Each vowel keeps one sound."));
        idle(500);
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("ReportFirstFragment") instanceof info.RulesFragment);
        draw(a, "rules-page");
        a.showDescription(2, new PackDescription("Animals", "Twenty words"));
        idle(500);
        assertEquals(2, a.getSupportFragmentManager().findFragmentByTag("ReportFirstFragment").getArguments().getInt("AppID"));

        offline();
        a.showDescription(2, new PackDescription("Animals", "Twenty words"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.offline_title), title(dialog));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(a.isFinishing());
        idle(1100);
        assertEquals(18, bus.last(MainEvent.class).getFlag());
    }

    @Test
    public void hintsPurchase() throws Exception {
        wpActivity a = host();
        a.initBilling(2);
        idle(500);
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertEquals(a.getString(R.string.billing_error_title), title(ShadowAlertDialog.getLatestAlertDialog()));
        BillingManager.getInstance(a).purchaseProduct(a, "com.fel.all.gamepackage1");
        idle(500);
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("The store answered"));
        draw(a, "billing-error");
        offline();
        a.initBilling(2);
        assertEquals(a.getString(R.string.no_connection_title), title(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void microphonePermissionResults() {
        wpActivity a = host();
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        a.onRequestPermissionsResult(1003, new String[0], granted);
        assertEquals(3, bus.last(MicrophoneEvent.class).requestOffset);
        a.onRequestPermissionsResult(5, new String[0], granted);
        assertEquals(5, bus.last(PermissionEvent.class).requestCode);
        a.onRequestPermissionsResult(5, new String[0], denied);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        a.onRequestPermissionsResult(5, new String[0], denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.mic_permission_title), title(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void audioRequestsKeepTheLoadingFlag() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putInt("course_id", 1).commit();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        wpActivity a = host();
        a.requestLesson(1, 0);
        idle(100);
        assertTrue(a.isLoading());
        idle(500);
        assertFalse(a.isLoading());
        a.setAdLoading(true);
        a.requestWord(7, 200);
        idle(300);
        assertFalse(a.isLoading());
    }

    @Test
    public void wpActivityOpensFromMainAndReturnsItsResult() throws Exception {
        MainActivity main = start(MainActivity.class, intent(MainActivity.class));
        main.openGameActivity();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(777, request.requestCode);
        wpActivity game = start(wpActivity.class, request.intent);
        assertTrue(game.currentFragment instanceof ListeningFragment);
        View bar = game.contentLayout.getChildAt(0);
        assertEquals("top_bar_listening", bar.getTag());
        draw(game, "wp-listening");
        bar.findViewById(R.id.back_button).performClick();
        idle(10);
        assertTrue(game.isFinishing());
        main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        shadowOf(main).receiveResult(request.intent, shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
        idle(500);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, main.getRequestedOrientation());
    }
}
