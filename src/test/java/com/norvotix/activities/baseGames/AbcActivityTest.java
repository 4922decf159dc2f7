package com.norvotix.activities.baseGames;

import static com.norvotix.activities.baseGames.GameTestSupport.draw;
import static com.norvotix.activities.baseGames.GameTestSupport.idle;
import static com.norvotix.activities.baseGames.GameTestSupport.intent;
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

import java.util.ArrayList;

import abc.Game113Fragment;
import abcintro.AlphabetIntroFragment;
import achievements.StreakFragment;
import events.MainEvent;
import gamedata.GameItem;
import results.GameResult;

/** The alphabet run started with the subtopic ids it reads (SubtopicsID, a String[]). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AbcActivityTest {
    private final GameTestSupport bus = new GameTestSupport();
    private final ActivityController<AbcActivity> controller = Robolectric.buildActivity(AbcActivity.class,
            intent(AbcActivity.class).putExtra("SubtopicsID", new String[]{"2"}));

    @After
    public void tearDown() {
        bus.close();
    }

    private AbcActivity start() {
        controller.setup();
        idle(1000);
        return controller.get();
    }

    private static ArrayList<Integer> types(AbcActivity a) {
        ArrayList<Integer> types = new ArrayList<>();
        for (GameItem item : a.gameItems) {
            types.add(item.getType());
        }
        return types;
    }

    private static Fragment shown(AbcActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void screensInOrderWithResultsAndRewards() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putInt("daily_goal_minutes", 0).commit();
        AbcActivity a = start();
        assertEquals("[110, 113, 116, 127, 117]", types(a).toString());
        assertTrue(shown(a) instanceof AlphabetIntroFragment);
        draw(a, "abc-intro");

        a.advanceToNextGame(0, 0);
        idle(1400);
        assertTrue(shown(a) instanceof AlphabetIntroFragment);
        idle(200);
        assertTrue(shown(a) instanceof Game113Fragment);
        assertEquals(0.4f, a.getProgress(), 0.001f);
        draw(a, "abc-113");

        a.addFlowers(10);
        a.recordGameResult(2, 5, 113, 1, 3, 1);
        a.recordGameResult(2, 5, 113, 1, 2, 0);
        a.recordGameResult(2, 5, 116, 1, 1, 0);
        a.recordGameResult(2, 5, 3, 1, 1, 0);
        assertEquals(2, a.gameResults.size());
        GameResult merged = a.gameResults.get(0);
        assertEquals(5, merged.getTrueAnswers());
        assertEquals(1, merged.getWrongAnswers());
        assertEquals(20, merged.getFlowers());
        assertEquals(0.2f, merged.getPercent(), 0.001f);

        a.currentGameIndex = 3;
        a.advanceToNextGame(0, 0);
        idle(1100);
        assertEquals("[110, 113, 116, 127, 30, 31, 117, 35]", types(a).toString());
        assertTrue(shown(a) instanceof StreakFragment);
        draw(a, "abc-streak");
        a.showGame(6);
        idle(500);
        assertEquals(44, bus.last(MainEvent.class).getFlag());
        draw(a, "abc-summary");
    }

    @Test
    public void exitAsksOnceResultsExistAndStateSurvivesRecreation() {
        AbcActivity a = start();
        a.advanceToNextGame(0, 0);
        idle(1600);
        a.recordGameResult(2, 5, 113, 1, 3, 0);
        a.addBees(2);

        controller.recreate();
        a = controller.get();
        idle(500);
        assertEquals(1, a.currentGameIndex);
        assertEquals(5, a.gameItems.size());
        assertEquals(1, a.gameResults.size());
        assertEquals(2, a.getBees());
        assertTrue(shown(a) instanceof Game113Fragment);

        a.contentLayout.findViewById(R.id.back_button).performClick();
        idle(10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.exit_game_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(a.isFinishing());
        a.contentLayout.findViewById(R.id.back_button).performClick();
        idle(10);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(a.isFinishing());
    }
}
