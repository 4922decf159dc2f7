/*
 * Drives RulesActivity end to end under Robolectric through GameTestSupport. The activity is
 * started either with the Learn tab's extras or with mode 2. The tests tap controls in the game
 * and page containers, read the screen text back and draw snapshots. Progress is checked through
 * the activity's own fields (gameLevels, repeatingGamesState, subtopicId, game_fragment_position,
 * user_data_db) and through the fragment that sits in fragment_container after each step. The
 * first test follows one lesson through its rules page, a repeat round and the bonus, summary and
 * mini game screens; the second covers the rule chooser, recreation, the back confirmation and a
 * topic that leads nowhere.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.norvotix.japanese.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import chooserule.ChooseRuleFragment;
import events.MainEvent;
import games.GameFragment102;
import games.GameFragment106;
import games.GameFragment107;
import games.GameFragment109;
import info.RulesFragment;
import introgame.GameFragment101;
import levels.GameLevel;
import rewards.BonusFragment;
import rewards.MiniGameFragment;

/** The grammar rules lesson as the Learn tab starts it (TopicsID, a String[], and its subtopic), played by its screens' controls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesActivityTest {
    /**
     * GAME holds each level's fragment, and PAGE holds overlays such as the rules page, so a
     * lookup in PAGE is null once that page is closed.
     */
    private static final int GAME = R.id.fragment_container, PAGE = R.id.page_container;
    /**
     * Both rules of the lesson joined by a newline; the first level and the rules page show
     * exactly this, while a single chosen rule shows only the first line.
     */
    private static final String RULES = "Five vowels: Each vowel keeps one sound.\nLong vowels: A doubled vowel is held twice as long.";
    /**
     * Collects the events the activity posts, read back with last, and is closed after every test.
     */
    private final GameTestSupport bus = new GameTestSupport();

    @After
    public void tearDown() {
        bus.close();
    }

    private static String types(RulesActivity a) {
        ArrayList<Integer> types = new ArrayList<>();
        // Every entry of gameLevels is cast to GameLevel, so the result reads like [101, 106, 107,
        // 121], and an entry of another type would throw ClassCastException.
        for (Object level : a.gameLevels) {
            types.add(((GameLevel) level).getType());
        }
        return types.toString();
    }

    private static Fragment shown(RulesActivity a) {
        return a.getSupportFragmentManager().findFragmentById(GAME);
    }

    private static void back(RulesActivity a) {
        // Goes through the dispatcher as the system back key does, then idles so the confirmation
        // dialog or the fragment change is in place before the caller looks.
        a.getOnBackPressedDispatcher().onBackPressed();
        idle(500);
    }

    @Test
    public void lessonFromLearnTabWithRulesPageAndRepeatRoundToItsSummary() throws Exception {
        RulesActivity a = GameTestSupport.start(RulesActivity.class, lessonFromLearnTab("Rules: Hiragana, Vowels"));
        // Four levels are planned up front, and the intro level's iterations_size argument matches
        // that count of four.
        assertEquals("[101, 106, 107, 121]", types(a));
        assertTrue(shown(a) instanceof GameFragment101);
        assertEquals(4, shown(a).getArguments().getInt("iterations_size"));
        assertEquals(RULES, text(a, GAME));
        draw(a, "rules-101");
        tap(a, GAME, R.id.game_continue, 100);
        assertTrue(shown(a) instanceof GameFragment106);
        assertEquals("Build the sentence", a.titleView.getText().toString());
        draw(a, "rules-106");

        // The rules button opens the page over the game without replacing it, which the checks
        // after closing rely on: the game container still holds GameFragment106.
        tap(a, GAME, R.id.game_rules, 500);
        assertTrue(a.getSupportFragmentManager().findFragmentById(PAGE) instanceof RulesFragment);
        assertEquals(RULES, text(a, PAGE));
        draw(a, "rules-page");
        tap(a, PAGE, R.id.game_page_close, 500);
        assertNull(a.getSupportFragmentManager().findFragmentById(PAGE));
        assertTrue(shown(a) instanceof GameFragment106);

        // A wrong answer still moves on: 106 leads to 107, and the wrong then right answers on 107
        // end the first round.
        tap(a, GAME, R.id.game_wrong, 1100);
        assertTrue(shown(a) instanceof GameFragment107);
        tap(a, GAME, R.id.game_wrong, 1100);
        tap(a, GAME, R.id.game_right, 1600);
        // After that round the list grows from four entries to five and the activity is in its
        // repeat state, passing RepeatingGamesState to the fragment it shows; whether 106 or 107
        // comes back is not fixed.
        assertEquals(5, a.gameLevels.size());
        assertTrue(a.repeatingGamesState);
        assertTrue(shown(a).getArguments().getBoolean("RepeatingGamesState"));
        assertTrue(shown(a) instanceof GameFragment106 || shown(a) instanceof GameFragment107);
        // Flowers are added just before the last right answer, after which a BonusFragment is
        // shown and the level list ends with 30, 109 and 35, an ending it keeps on the next
        // screen.
        a.addFlowers(10);
        tap(a, GAME, R.id.game_right, 2100);
        assertTrue(types(a).endsWith("30, 109, 35]"));
        assertTrue(shown(a) instanceof BonusFragment);
        draw(a, "rules-streak");
        tap(a, GAME, R.id.game_continue, 1100);
        assertTrue(shown(a) instanceof GameFragment109);
        assertTrue(types(a).endsWith("30, 109, 35]"));
        // By the summary screen the last MainEvent carries flag 44, and the summary reports the
        // rule round as 0 right, 0 wrong and the quick check as 1 right, 0 wrong.
        assertEquals(44, bus.last(MainEvent.class).getFlag());
        assertTrue(text(a, GAME).startsWith("Rule: 0 right, 0 wrong\n"));
        assertTrue(text(a, GAME).endsWith("\nQuick check: 1 right, 0 wrong"));
        draw(a, "rules-109");
        tap(a, GAME, R.id.game_continue, 1100);
        assertTrue(shown(a) instanceof MiniGameFragment);
        tap(a, GAME, R.id.game_continue, 10);
        assertTrue(a.isFinishing());
    }

    @Test
    public void mode2ChoosesRulesBackConfirmsRecreationKeepsStateAndNoLevelsLeave() throws Exception {
        // Mode 2 with subtopic 2 opens the chooser instead of a level.
        ActivityController<RulesActivity> controller = Robolectric.buildActivity(RulesActivity.class,
                intent(RulesActivity.class).putExtra("TopicsID", new String[]{"1"}).putExtra("SubtopicID", 2).putExtra("mode", 2)).setup();
        idle(1000);
        RulesActivity a = controller.get();
        assertTrue(shown(a) instanceof ChooseRuleFragment);
        draw(a, "rules-chooser");
        LinearLayout rows = shown(a).getView().findViewById(R.id.screen_items);
        assertEquals(2, rows.getChildCount());
        // Picking the first of the two rows switches subtopicId from 2 to 3, sets showFirstRule
        // and builds the shorter list 101, 102, 105, whose first level shows only the first rule.
        rows.getChildAt(0).performClick();
        idle(500);
        assertEquals(3, a.subtopicId);
        assertTrue(a.showFirstRule);
        assertEquals("[101, 102, 105]", types(a));
        assertEquals("Five vowels: Each vowel keeps one sound.", text(a, GAME));
        tap(a, GAME, R.id.game_continue, 100);

        // Recreation must keep the position reached by one continue, the single stored user data
        // entry and the level list, and show the level at index 1 of that list, GameFragment102,
        // again.
        controller.recreate();
        a = controller.get();
        idle(500);
        assertEquals(1, a.game_fragment_position);
        assertEquals(1, a.user_data_db.size());
        assertEquals("[101, 102, 105]", types(a));
        assertTrue(shown(a) instanceof GameFragment102);

        // The first back asks for confirmation and the negative button keeps the lesson; a second
        // back with the positive button returns to the chooser, and back from the chooser
        // finishes.
        back(a);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(a.isFinishing());
        back(a);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        assertTrue(shown(a) instanceof ChooseRuleFragment);
        back(a);
        assertTrue(a.isFinishing());

        // Topic 9 with no subtopic or mode finishes during setup, and recreating the finished
        // activity must not throw.
        ActivityController<RulesActivity> unknown = Robolectric.buildActivity(RulesActivity.class,
                intent(RulesActivity.class).putExtra("TopicsID", new String[]{"9"})).setup();
        assertTrue(unknown.get().isFinishing());
        unknown.recreate();
    }
}
