/*
 * Covers the services AbstractActivity gives a game screen beyond its bar. These are the in-game
 * menu page laid over the game and closed by back or its own button, the offline dialogs for rules
 * and hints, and the billing error dialog. They also include microphone permission results, the
 * audio loading flag, and opening wpActivity from MainActivity for a result. Most tests start
 * RulesActivity through question(), which moves past its first screen so a question with menu,
 * rules and hints controls is shown. Offline is simulated by clearing the active network info, and
 * dialogs are inspected through ShadowAlertDialog.
 */
package com.norvotix.activities.baseGames;

import static com.norvotix.activities.baseGames.GameTestSupport.draw;
import static com.norvotix.activities.baseGames.GameTestSupport.idle;
import static com.norvotix.activities.baseGames.GameTestSupport.intent;
import static com.norvotix.activities.baseGames.GameTestSupport.start;
import static com.norvotix.activities.baseGames.GameTestSupport.tap;
import static com.norvotix.activities.baseGames.GameTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.norvotix.activities.MainActivity;
import com.norvotix.japanese.R;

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
import game.PermissionEvent;
import listening.ListeningFragment;
import menu.MenuInGameFragment;
import practice.MicrophoneEvent;

/** AbstractActivity's menu and rules pages and hints purchase, reached from a game screen; permissions and audio. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameServicesTest {
    /**
     * Games sit in fragment_container and menu pages go into page_container above them, so one
     * game fragment can stay put while pages come and go.
     */
    private static final int GAME = R.id.fragment_container, PAGE = R.id.page_container;
    private final GameTestSupport bus = new GameTestSupport();

    @After
    public void tearDown() {
        bus.close();
    }

    /**
     * A wpActivity with type flag 2, subtopic 2 and a topic title, used where no question screen
     * is needed.
     */
    private static wpActivity host() {
        return start(wpActivity.class, intent(wpActivity.class).putExtra("gameTypeFlag", 2).putExtra("SubtopicID", 2).putExtra("TopicTitleGame", "Hiragana"));
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how these tests make the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    /**
     * Starts RulesActivity for topic 1 and subtopic 2, then taps continue once, so a question
     * screen is showing when it returns.
     */
    private static RulesActivity question() {
        RulesActivity a = start(RulesActivity.class, intent(RulesActivity.class).putExtra("TopicsID", new String[]{"1"}).putExtra("SubtopicID", 2)
                .putExtra("TopicTitleGame", "Hiragana").putExtra("SubtopicTitleGame", "Vowels"));
        tap(a, GAME, R.id.game_continue, 600);
        return a;
    }

    private static Fragment page(AbstractActivity a) {
        return a.getSupportFragmentManager().findFragmentById(PAGE);
    }

    @Test
    public void menuOpensOverTheGameAndClosesBackToItAndOfflineRulesOfferToLeave() throws Exception {
        RulesActivity a = question();
        Fragment game = a.getSupportFragmentManager().findFragmentById(GAME);
        // Opening the menu posts GameEvent action 3 and puts MenuInGameFragment in the page
        // container, while the game fragment stays.
        a.contentLayout.findViewById(R.id.menu_button).performClick();
        idle(500);
        assertTrue(page(a) instanceof MenuInGameFragment);
        // The menu text lists the subtopic title, the game's name, the progress and both counters,
        // all at zero here.
        assertEquals("Vowels\nBuild the sentence\nProgress: 0%\nFlowers: 0 Bees: 0", text(a, PAGE));
        assertEquals(3, bus.last(GameEvent.class).action);
        draw(a, "menu");
        // Back with the menu open closes only the page and raises no exit dialog.
        a.getOnBackPressedDispatcher().onBackPressed();
        idle(500);
        assertNull(page(a));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        a.contentLayout.findViewById(R.id.menu_button).performClick();
        idle(500);
        // Closing through the page's own button keeps the same game fragment instance, still
        // visible, so the game is not started again.
        tap(a, PAGE, R.id.game_page_close, 500);
        assertNull(page(a));
        assertSame(game, a.getSupportFragmentManager().findFragmentById(GAME));
        assertTrue(game.isVisible());

        offline();
        // Offline, the rules button brings the offline dialog. Its negative button finishes the
        // game, and after 1100 ms a MainEvent with flag 18 is on the bus.
        tap(a, GAME, R.id.game_rules, 10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.offline_title), title(dialog));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(a.isFinishing());
        idle(1100);
        assertEquals(18, bus.last(MainEvent.class).getFlag());
    }

    @Test
    public void hintsOpenFromAQuestionScreenAndCloseBackToIt() throws Exception {
        RulesActivity a = question();
        // Online, the first dialog shown for hints is no longer showing 500 ms later, and a
        // billing error dialog is the latest one.
        tap(a, GAME, R.id.game_hints, 500);
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.billing_error_title), title(error));
        draw(a, "billing-error");
        // Its positive button only dismisses the dialog, and the question screen stays visible.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertFalse(error.isShowing());
        assertTrue(a.getSupportFragmentManager().findFragmentById(GAME).isVisible());
        offline();
        // Offline, the hints button gives this message instead of the billing error.
        tap(a, GAME, R.id.game_hints, 10);
        assertEquals("Connect to the internet to buy hints.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void microphonePermissionResults() {
        wpActivity a = host();
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Code 1003 goes out as a MicrophoneEvent with offset 3, while code 5 goes out as a
        // PermissionEvent carrying 5.
        a.onRequestPermissionsResult(1003, new String[0], granted);
        assertEquals(3, bus.last(MicrophoneEvent.class).requestOffset);
        a.onRequestPermissionsResult(5, new String[0], granted);
        assertEquals(5, bus.last(PermissionEvent.class).requestCode);
        // The first denial shows nothing. The second denial of the same code brings the microphone
        // dialog, whose positive button opens this app's details page in system settings.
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
        // Course 1 and a 400 ms media duration, as in the lesson test, give requested audio a
        // fixed length.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putInt("course_id", 1).commit();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        wpActivity a = host();
        // The lesson request sets loading, which is still on at 100 ms and cleared by 600 ms.
        a.requestLesson(1, 0);
        idle(100);
        assertTrue(a.isLoading());
        idle(500);
        assertFalse(a.isLoading());
        // Even with the flag set by hand, it is false 300 ms after requestWord(7, 200).
        a.setAudioLoading(true);
        a.requestWord(7, 200);
        idle(300);
        assertFalse(a.isLoading());
    }

    @Test
    public void wpActivityOpensFromMainAndReturnsItsResult() throws Exception {
        MainActivity main = start(MainActivity.class, intent(MainActivity.class));
        // MainActivity starts wpActivity for a result with request code 777, and starting that
        // intent directly shows the listening screen with its bar.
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
        // Main is pinned to portrait before the result arrives, and handling the result sets it
        // back to SCREEN_ORIENTATION_USER.
        main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        shadowOf(main).receiveResult(request.intent, shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
        idle(500);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, main.getRequestedOrientation());
    }
}
