/*
 * Builds a run's screen lists from the Levels table. Each list id selects its rows, optionally
 * narrowed by TopicID, and their GameType values, in OrderID order, become GameItem or GameLevel
 * objects. Lists 1 and 2 feed the primary and secondary games, split by subtopicIds;
 * buildAlphabetLevels reads list 3 and buildLevels reads list 4 per topic. The public fields are
 * run state that subclasses and their screens read and update.
 */
package games;

import android.database.Cursor;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.norvotix.activities.baseGames.AbstractActivity;

import java.util.ArrayList;

import db.DatabaseHelper;
import gamedata.GameItem;
import levels.GameLevel;

/**
 * Base of the game hosts that run a list of screens (alphabet, grammar rules, words and phrases):
 * AbstractActivity's top bar, counters and audio, plus the run state its subclasses share.
 */
public class BaseGameActivity extends AbstractActivity {
    public int currentGameType;
    /**
     * Null means the whole list. Otherwise each id filters by TopicID, and the results are joined
     * in this array's order.
     */
    public String[] subtopicIds;
    public int iterationsSize;
    /**
     * Alphabet run: 1 plays the primary list, other values the secondary one; 3 titles the
     * summary "Summary".
     */
    public int learningMode;
    /**
     * Rules run: 2 plays the alphabet levels and opens at the rule chooser; 4 titles the final
     * screen as a trophy.
     */
    public int mode;
    public Fragment questionFragment;
    public Fragment frag;
    public int earnedCount;
    public int lostCount;
    public int attemptCount;
    public int progressCount;
    public boolean gameCompleted;
    public boolean hasExtraRound;
    /**
     * Created with the activity, so it is never null.
     */
    public DailyGoal dailyGoal = new DailyGoal();
    public int currentTopic;
    public int userID;

    public ArrayList<GameItem> buildPrimaryGames() {
        return toItems(subtopicTypes(1));
    }

    public ArrayList<GameItem> buildSecondaryGames() {
        return toItems(subtopicTypes(2));
    }

    /**
     * The list's screens for each subtopic of subtopicIds in turn, or the whole list without them.
     */
    private ArrayList<Integer> subtopicTypes(int listId) {
        if (subtopicIds == null) {
            return queryTypes(listId, null);
        }
        ArrayList<Integer> types = new ArrayList<>();
        // For example, {"4", "2"} gives topic 4's screens, then topic 2's. A duplicate id repeats
        // its screens, and an empty array gives none.
        for (String subtopic : subtopicIds) {
            types.addAll(queryTypes(listId, subtopic));
        }
        return types;
    }

    public ArrayList buildAlphabetLevels() {
        return toLevels(queryTypes(3, null));
    }

    /**
     * The levels of each topic in turn; topicIds holds the ids as Strings.
     */
    public ArrayList buildLevels(ArrayList topicIds) {
        ArrayList<Integer> types = new ArrayList<>();
        for (Object topic : topicIds) {
            // String.valueOf accepts Integer ids as well as String ones.
            types.addAll(queryTypes(4, String.valueOf(topic)));
        }
        return toLevels(types);
    }

    private ArrayList<Integer> queryTypes(int listId, String topicId) {
        ArrayList<Integer> types = new ArrayList<>();
        // For example, listId 1 with topicId "7" gives "select GameType from Levels where ListID =
        // ? and TopicID = ? order by OrderID" with args {"1", "7"}. Without a topic, the second
        // condition and its argument are dropped.
        String sql = "select GameType from Levels where ListID = ?" + (topicId == null ? "" : " and TopicID = ?") + " order by OrderID";
        String[] args = topicId == null ? new String[]{String.valueOf(listId)} : new String[]{String.valueOf(listId), topicId};
        // Values are bound as arguments, and the cursor closes after reading, even if an exception
        // is thrown.
        try (Cursor c = DatabaseHelper.getInstance(this).rawQuery(sql, args)) {
            while (c.moveToNext()) {
                types.add(c.getInt(0));
            }
        }
        return types;
    }

    private static ArrayList<GameItem> toItems(ArrayList<Integer> types) {
        ArrayList<GameItem> items = new ArrayList<>();
        for (int type : types) {
            items.add(new GameItem(type));
        }
        return items;
    }

    private static ArrayList<GameLevel> toLevels(ArrayList<Integer> types) {
        ArrayList<GameLevel> levels = new ArrayList<>();
        for (int type : types) {
            levels.add(new GameLevel(type));
        }
        return levels;
    }

    /**
     * True while a dialog screen (such as the record hints) is open over the game.
     */
    public boolean hasPendingDialog() {
        // Checks only fragments in the activity's own manager, not children of other fragments.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.isAdded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dismisses every added dialog that hasPendingDialog would report.
     */
    public void dismissPending() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.isAdded()) {
                ((DialogFragment) fragment).dismiss();
            }
        }
    }
}
