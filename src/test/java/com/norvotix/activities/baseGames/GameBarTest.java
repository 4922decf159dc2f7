/*
 * Exercises the top bar that AbstractActivity places as the first child of contentLayout, with
 * wpActivity as the host. It checks which layout showTitle picks for each game id and
 * gameTypeFlag, identified by the bar view's tag. It also checks which bus events the bar's
 * buttons post, which buttons each mode hides, and the progress bar and counter text. Every helper
 * idles the looper after acting, so posted work and animations have run before the asserts.
 */
package com.norvotix.activities.baseGames;

import static com.norvotix.activities.baseGames.GameTestSupport.draw;
import static com.norvotix.activities.baseGames.GameTestSupport.idle;
import static com.norvotix.activities.baseGames.GameTestSupport.intent;
import static com.norvotix.activities.baseGames.GameTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvotix.japanese.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import events.MainEvent;
import game.GameEvent;
import managers.SequenceEvent;
import practice.BackEvent;

/** AbstractActivity's top bar, hosted by wpActivity started with each gameTypeFlag. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameBarTest {
    private final GameTestSupport bus = new GameTestSupport();

    @After
    public void tearDown() {
        bus.close();
    }

    /**
     * Starts a fresh wpActivity whose only extra is gameTypeFlag; every call gives a separate
     * activity.
     */
    private static wpActivity host(int gameTypeFlag) {
        return start(wpActivity.class, intent(wpActivity.class).putExtra("gameTypeFlag", gameTypeFlag));
    }

    /**
     * Shows the title and returns the bar, or null when showTitle leaves contentLayout empty, as
     * it does for game 34.
     */
    private static View bar(AbstractActivity a, int appId, int gameId) {
        a.showTitle(appId, gameId, "Title " + gameId, false);
        idle(500);
        return a.contentLayout.getChildCount() == 0 ? null : a.contentLayout.getChildAt(0);
    }

    private static void click(View bar, int id) {
        bar.findViewById(id).performClick();
        idle(500);
    }

    @Test
    public void eachGameGetsItsBar() throws Exception {
        // Each row is {gameTypeFlag, gameId, expected tag}. Flag-0 rows share one host, and other
        // flags get their own host. So game 5 gives the default bar under flag 0 but the sequence
        // bar under 11 and the record bar under 14.
        Object[][] cases = {{0, 5, "top_bar_default"}, {0, 10, "top_bar_simple"}, {0, 23, "top_bar_stars"},
                {0, 27, "top_bar_level"}, {0, 36, "top_bar_puzzle"}, {0, 109, "top_bar_test"}, {0, 117, "top_bar_test"},
                {0, 24, "top_bar_words"}, {0, 38, "top_bar_words"}, {0, 100, "top_bar_sequence"},
                {11, 5, "top_bar_sequence"}, {14, 5, "top_bar_record"}, {13, 24, "top_bar_listening"}};
        wpActivity plain = host(0);
        for (Object[] c : cases) {
            AbstractActivity a = (int) c[0] == 0 ? plain : host((int) c[0]);
            View bar = bar(a, 2, (int) c[1]);
            assertEquals("game " + c[1], c[2], bar.getTag());
            assertEquals("Title " + c[1], ((TextView) bar.findViewById(R.id.title_text)).getText().toString());
            // Saves each bar as a PNG named by its tag and game id.
            draw(a, c[2] + "-" + c[1]);
        }
        assertEquals(null, bar(plain, 2, 34));
        // Hands-free mode overrides the per-game choice: game 5 then gets the hands-free bar.
        plain.setHandsFreeMode(true);
        assertEquals("top_bar_hands_free", bar(plain, 2, 5).getTag());
    }

    @Test
    public void barButtonsPostTheirEvents() {
        wpActivity a = host(0);
        // With appId 1 the back button posts BackEvent action 1; with appId 2, further down, it
        // posts GameEvent action 1 instead.
        click(bar(a, 1, 5), R.id.back_button);
        assertEquals(1, bus.last(BackEvent.class).getAction());
        // The activity's gameId is set before the level bar is shown; the level button's GameEvent
        // then carries action 4 and game 27.
        a.gameId = 27;
        View level = bar(a, 2, 27);
        assertEquals(View.INVISIBLE, level.findViewById(R.id.back_button).getVisibility());
        click(level, R.id.level_button);
        assertEquals(4, bus.last(GameEvent.class).action);
        assertEquals(27, bus.last(GameEvent.class).gameId);
        click(bar(a, 2, 5), R.id.back_button);
        assertEquals(1, bus.last(GameEvent.class).action);
        // Game 2 under appId 1 removes the counter layout entirely, as GONE rather than INVISIBLE.
        assertEquals(View.GONE, bar(a, 1, 2).findViewById(R.id.counter_layout).getVisibility());
        // Game 30's back button finishes the host, so this activity is not used again.
        click(bar(a, 1, 30), R.id.back_button);
        assertTrue(a.isFinishing());

        wpActivity sequence = host(11);
        // On the sequence bar the mute button posts SequenceEvent action 1, and the menu button is
        // hidden but keeps its space.
        click(bar(sequence, 2, 5), R.id.mute_button);
        assertEquals(1, bus.last(SequenceEvent.class).action);
        assertEquals(View.INVISIBLE, sequence.contentLayout.findViewById(R.id.menu_button).getVisibility());
        wpActivity record = host(14);
        // The record bar drops the mute button, hides the title, and its back button posts
        // GameEvent action 6.
        View recordBar = bar(record, 2, 3);
        assertEquals(View.GONE, recordBar.findViewById(R.id.mute_button).getVisibility());
        assertEquals(View.INVISIBLE, recordBar.findViewById(R.id.title_text).getVisibility());
        click(recordBar, R.id.back_button);
        assertEquals(6, bus.last(GameEvent.class).action);

        wpActivity listening = host(13);
        View listeningBar = bar(listening, 2, 24);
        // The listening bar hides hints, and its back button finishes the activity.
        assertEquals(View.INVISIBLE, listeningBar.findViewById(R.id.hints_button).getVisibility());
        click(listeningBar, R.id.back_button);
        assertTrue(listening.isFinishing());
    }

    @Test
    public void progressAnimatesAndCountersUpdate() throws Exception {
        wpActivity a = host(0);
        View bar = bar(a, 1, 111);
        // A progress of 0.5 shows as 500 on the ProgressBar, so the fraction is scaled by 1000.
        a.animateProgress(true, 0.5f);
        // 600 ms lets the animation finish before the draw, which also steps view animations.
        idle(600);
        draw(a, null);
        assertEquals(500, ((ProgressBar) bar.findViewById(R.id.game_progress_bar)).getProgress());
        // Half progress posts no MainEvent, but reaching 1 posts flag 24 at once, without idling.
        assertEquals(null, bus.last(MainEvent.class));
        a.animateProgress(true, 1f);
        assertEquals(24, bus.last(MainEvent.class).getFlag());

        // Two flowers show as "2" only after 800 ms with arguments (1, 111, true, false).
        a.addFlowers(2);
        a.updateCounters(1, 111, true, false);
        idle(800);
        assertEquals("2", ((TextView) bar.findViewById(R.id.counter_text)).getText().toString());
        // Bees net 5 − 2 = 3, and with arguments (1, 3, false, false) the text reads "3"
        // immediately, with no idling.
        a.addBees(5);
        a.addBees(-2);
        a.updateCounters(1, 3, false, false);
        assertEquals("3", ((TextView) bar.findViewById(R.id.counter_text)).getText().toString());
        draw(a, "counters");
    }
}
