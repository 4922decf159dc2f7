package com.norvotix.activities.baseGames;

import static com.norvotix.activities.baseGames.GameTestSupport.draw;
import static com.norvotix.activities.baseGames.GameTestSupport.idle;
import static com.norvotix.activities.baseGames.GameTestSupport.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import gamedata.GameResult;
import games.GameFragment106;
import games.GameFragment109;
import introgame.GameFragment101;
import levels.GameLevel;
import rewards.BonusFragment;

/** The grammar rules run started with the topic ids it reads (TopicsID, a String[]) and its subtopic. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesActivityTest {
    private final GameTestSupport bus = new GameTestSupport();
    private final ActivityController<RulesActivity> controller = Robolectric.buildActivity(RulesActivity.class,
            intent(RulesActivity.class).putExtra("TopicsID", new String[]{"1"}).putExtra("SubtopicID", 2));

    @After
    public void tearDown() {
        bus.close();
    }

    private RulesActivity start() {
        controller.setup();
        idle(1000);
        return controller.get();
    }

    private static String types(RulesActivity a) {
        ArrayList<Integer> types = new ArrayList<>();
        for (Object level : a.gameLevels) {
            types.add(((GameLevel) level).getType());
        }
        return types.toString();
    }

    private static Fragment shown(RulesActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void back(RulesActivity a) {
        a.getOnBackPressedDispatcher().onBackPressed();
        idle(500);
    }

    @Test
    public void levelsInOrderWithRepeatRoundAndFinal() throws Exception {
        RulesActivity a = start();
        assertEquals("[101, 106, 107, 121]", types(a));
        assertTrue(shown(a) instanceof GameFragment101);
        draw(a, "rules-101");
        a.advanceGame(1, 0);
        idle(100);
        assertTrue(shown(a) instanceof GameFragment106);
        assertEquals("Build the sentence", a.titleView.getText().toString());
        draw(a, "rules-106");

        a.recordGameResult(1, 106, 106, 2, 3, 0);
        a.recordGameResult(1, 106, 106, 2, 2, 1);
        assertEquals(1, a.user_data_db.size());
        assertEquals(5, ((GameResult) a.user_data_db.get(0)).getCorrectCount());
        assertEquals(0.25f, ((GameResult) a.user_data_db.get(0)).getProgress(), 0.001f);

        a.gameLevelsFalse.add(new GameLevel(106));
        a.gameLevelsFalse.add(new GameLevel(107));
        a.game_fragment_position = 3;
        a.advanceGame(1, 0);
        assertEquals(5, a.gameLevels.size());
        idle(1600);
        assertTrue(a.repeatingGamesState);
        assertTrue(shown(a).getArguments().getBoolean("RepeatingGamesState"));
        a.advanceGame(1, 0);
        idle(2100);
        assertTrue(types(a).endsWith("30, 109]"));
        assertTrue(shown(a) instanceof BonusFragment);
        draw(a, "rules-streak");
        a.advanceGame(1, 0);
        idle(1100);
        assertTrue(shown(a) instanceof GameFragment109);
        assertEquals(44, bus.last(MainEvent.class).getFlag());
        draw(a, "rules-109");
        a.advanceGame(1, 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backConfirmsRecreationKeepsStateAndMode2ChoosesRules() throws Exception {
        RulesActivity a = start();
        a.advanceGame(1, 0);
        idle(100);
        a.recordGameResult(1, 106, 106, 2, 3, 0);
        controller.recreate();
        a = controller.get();
        idle(500);
        assertEquals(1, a.game_fragment_position);
        assertEquals(1, a.user_data_db.size());
        assertEquals("[101, 106, 107, 121]", types(a));
        assertTrue(shown(a) instanceof GameFragment106);

        back(a);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(a.isFinishing());

        a.mode = 2;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        assertTrue(shown(a) instanceof ChooseRuleFragment);
        draw(a, "rules-chooser");
        LinearLayout rows = shown(a).getView().findViewById(R.id.screen_items);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).performClick();
        idle(500);
        assertEquals(3, a.subtopicId);
        assertTrue(a.showFirstRule);
        assertEquals("[101, 102, 105]", types(a));
        back(a);
        assertTrue(shown(a) instanceof ChooseRuleFragment);
        back(a);
        assertTrue(a.isFinishing());
    }
}
