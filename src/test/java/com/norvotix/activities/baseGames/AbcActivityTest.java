/*
 * Drives AbcActivity end to end under Robolectric with native graphics. The first test builds the
 * launch intent by tapping a lesson row on the main screen's Learn tab. It then clicks through
 * each screen's controls and checks the game item list, which fragment fills the game container,
 * the progress, the summary text and the final finish. The second test starts the activity
 * directly with extras to check the learning-mode list, the state kept across recreation and the
 * exit dialog. Both use GameTestSupport, whose bus subscriber each test must unregister
 * afterwards.
 */
package com.norvotix.activities.baseGames;

import static com.norvotix.activities.baseGames.GameTestSupport.draw;
import static com.norvotix.activities.baseGames.GameTestSupport.idle;
import static com.norvotix.activities.baseGames.GameTestSupport.intent;
import static com.norvotix.activities.baseGames.GameTestSupport.lessonFromLearnTab;
import static com.norvotix.activities.baseGames.GameTestSupport.tap;
import static com.norvotix.activities.baseGames.GameTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;

import com.norvotix.japanese.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

import abc.Game113Fragment;
import abc.Game116Fragment;
import abc.Game117Fragment;
import abcintro.AlphabetIntroFragment;
import achievements.DailyGoalFragment;
import achievements.RewardFragment;
import achievements.StreakFragment;
import events.MainEvent;
import gamedata.GameItem;

/** The alphabet lesson as the Learn tab starts it (SubtopicsID, a String[]), played by its screens' controls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AbcActivityTest {
    /**
     * Every game screen is swapped into this one container, so shown(), tap() and text() all look
     * inside it.
     */
    private static final int GAME = R.id.fragment_container;
    /**
     * Subscribes to the default EventBus as the test instance is built, so events posted during
     * start-up are already recorded. tearDown unregisters it so the next test's subscriber is not
     * joined by this stale one.
     */
    private final GameTestSupport bus = new GameTestSupport();

    @After
    public void tearDown() {
        bus.close();
    }

    /**
     * Joins each game item's type, in order, into one string such as "[110, 113]", so a whole
     * lesson plan is checked with a single assertEquals.
     */
    private static String types(AbcActivity a) {
        ArrayList<Integer> types = new ArrayList<>();
        for (GameItem item : a.gameItems) {
            types.add(item.getType());
        }
        return types.toString();
    }

    /**
     * Whichever fragment occupies the game container at this moment, or null if none does.
     */
    private static Fragment shown(AbcActivity a) {
        return a.getSupportFragmentManager().findFragmentById(GAME);
    }

    @Test
    public void lessonFromLearnTabPlayedByTapsToItsSummary() throws Exception {
        // Writes these settings before the lesson starts; commit() writes synchronously, so the
        // values are stored before the activity is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putInt("daily_goal_minutes", 0).putInt("course_id", 1).commit();
        // Every MediaPlayer source reports a 400 ms duration with no preparation delay, so audio
        // has a fixed length against the idle times below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        AbcActivity a = GameTestSupport.start(AbcActivity.class, lessonFromLearnTab("Alphabet: Hiragana, Vowels"));
        // The plan built from the Learn tab's intent holds five items before any play.
        assertEquals("[110, 113, 116, 127, 117]", types(a));
        assertTrue(shown(a) instanceof AlphabetIntroFragment);
        assertEquals("Vowels: a i u e o", text(a, GAME));
        draw(a, "abc-intro");
        // Loading is checked only 100 ms after the listen tap, shorter than the 400 ms media
        // duration set above.
        tap(a, GAME, R.id.game_listen, 100);
        assertTrue(a.isLoading());

        tap(a, GAME, R.id.game_continue, 1400);
        // Right after continue the intro is still shown; only after another 200 ms of looper time
        // does the first question replace it, so the swap is delayed rather than immediate.
        assertTrue(shown(a) instanceof AlphabetIntroFragment);
        idle(200);
        assertTrue(shown(a) instanceof Game113Fragment);
        assertEquals(0.4f, a.getProgress(), 0.001f);
        draw(a, "abc-113");
        // A wrong answer still advances to the next screen; it appears later in the summary as the
        // one wrong under Question.
        tap(a, GAME, R.id.game_wrong, 1100);
        assertTrue(shown(a) instanceof Game116Fragment);
        tap(a, GAME, R.id.game_right, 1100);
        a.addFlowers(10);
        tap(a, GAME, R.id.game_right, 1100);
        // The streak and daily goal screens are not in the five-item plan. The list checked after
        // the summary shows two items inserted before the last original one and one appended after
        // it.
        assertTrue(shown(a) instanceof StreakFragment);
        draw(a, "abc-streak");
        tap(a, GAME, R.id.game_continue, 1100);
        assertTrue(shown(a) instanceof DailyGoalFragment);
        tap(a, GAME, R.id.game_continue, 1100);
        assertTrue(shown(a) instanceof Game117Fragment);
        // By the time the summary is shown, the last MainEvent posted carries flag 44.
        assertEquals(44, bus.last(MainEvent.class).getFlag());
        // The counts match the taps above: one wrong on the first question and one right on each
        // of the next two, with nothing for the intro.
        assertEquals("Introduction: 0 right, 0 wrong\nQuestion: 0 right, 1 wrong\nLetter pairs: 1 right, 0 wrong\nWrite the letter: 1 right, 0 wrong",
                text(a, GAME));
        draw(a, "abc-summary");
        tap(a, GAME, R.id.game_continue, 1100);
        assertEquals("[110, 113, 116, 127, 30, 31, 117, 35]", types(a));
        assertTrue(shown(a) instanceof RewardFragment);
        // Continue on the reward screen finishes the activity; 10 ms of idle is enough for that.
        tap(a, GAME, R.id.game_continue, 10);
        assertTrue(a.isFinishing());
    }

    @Test
    public void exitAsksOnceResultsExistStateSurvivesRecreationAndLearningModePicksTheList() {
        // With learningMode 1, subtopic 2 gets a different plan. This activity is only checked for
        // its list and then left alone.
        AbcActivity primary = GameTestSupport.start(AbcActivity.class, intent(AbcActivity.class).putExtra("SubtopicsID", new String[]{"2"}).putExtra("learningMode", 1));
        assertEquals("[110, 2, 111, 112, 117]", types(primary));
        // A separate instance is built through a controller so it can be recreated. Without
        // learningMode its plan is five items long, as checked after recreation.
        ActivityController<AbcActivity> controller = Robolectric.buildActivity(AbcActivity.class,
                intent(AbcActivity.class).putExtra("SubtopicsID", new String[]{"2"})).setup();
        idle(1000);
        AbcActivity a = controller.get();
        // Leaving the first screen records one result and moves the index to 1, which recreation
        // must keep.
        tap(a, GAME, R.id.game_continue, 1600);
        a.addBees(2);

        // recreate() destroys and rebuilds the activity as on a configuration change. The index,
        // the result count and the 2 bees cannot come from the intent alone, so the new instance
        // must restore them.
        controller.recreate();
        a = controller.get();
        idle(500);
        assertEquals(1, a.currentGameIndex);
        assertEquals(5, a.gameItems.size());
        assertEquals(1, a.gameResults.size());
        assertEquals(2, a.getBees());
        assertTrue(shown(a) instanceof Game113Fragment);

        // Back-dating the start by 10 s means timeInGame, read after the dialog is dismissed,
        // should fall between 10 and 15 s.
        a.timeOnStart -= 10000;
        a.contentLayout.findViewById(R.id.back_button).performClick();
        idle(10);
        // Once a result exists, back asks before leaving instead of finishing at once.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.exit_game_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(a.isFinishing());
        assertTrue(a.timeInGame >= 10000 && a.timeInGame < 15000);
        a.contentLayout.findViewById(R.id.back_button).performClick();
        idle(10);
        // A second back press brings the dialog again, and its positive button finishes the
        // activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(a.isFinishing());
    }
}
