/*
 * Builds one screen from the GameItem or GameLevel in its arguments; the type picks the title, the
 * controls and whether a result is kept. onCreateView gets the type through getData and getType,
 * fills the text from lessonRows, and wires each control through show. Right, Wrong and Continue
 * all end in answer, which records to and advances the AbcActivity or RulesActivity host. Lesson
 * rows come from the Media table through DatabaseHelper and are queried afresh on each use.
 */
package games;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norvotix.activities.baseGames.AbcActivity;
import com.norvotix.activities.baseGames.AbstractActivity;
import com.norvotix.activities.baseGames.RulesActivity;
import com.norvotix.japanese.R;
import com.norvotix.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import db.DatabaseHelper;
import gamedata.GameItem;
import helpers.Overlays;
import levels.GameLevel;
import res.Ids;
import rules.RulesData;

/**
 * Plain game screen: the title of the game type it is handed ("AbcGamesData" in AbcActivity,
 * "alphabetLearnLevelsData" in RulesActivity), the lesson's rows from the course data (the
 * subtopic's letters, or the rules of the subtopic) and the controls that call its host. Intro,
 * learning, reward and summary screens have Continue, the others Right and Wrong and Hints; the
 * alphabet screens have Listen, the rules screens Rules. Opened as a page (the in-game menu, rules
 * and description), it has a Close control instead, and Back closes it too.
 */
public class GameScreenFragment extends Fragment {
    /**
     * Types listed here get a single Continue button that reports 0 right and 0 wrong; every other
     * type gets Right, Wrong and Hints.
     */
    private static final List<Integer> CONTINUE_TYPES = Arrays.asList(2, 30, 31, 35, 37, 101, 109, 110, 117);
    // Streak, goal, reward, achievement and summary screens: no result, no lesson rows.
    private static final List<Integer> NO_RESULT_TYPES = Arrays.asList(30, 31, 35, 37, 109, 117);
    protected TextView textView;
    /**
     * Set by the first answer and never cleared, so one fragment reports at most one result and
     * one advance.
     */
    private boolean answered;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_screen, container, false);
        ((TextView) view.findViewById(R.id.screen_title)).setText(getScreenTitle());
        textView = view.findViewById(R.id.screen_text);
        textView.setText(getScreenText());
        int type = getType();
        // A page is added to the page container over the game, a game screen to the game container.
        if (getId() == Ids.fragmentContainer) {
            // Close only removes this fragment: nothing is recorded and the host does not advance.
            View close = show(view, R.id.game_page_close, v -> getParentFragmentManager().beginTransaction().remove(this).commit());
            Overlays.closeOnBack(this, close);
        } else if (type != 0) {
            // Reached only with a known type. Types that record no result count as non-lesson
            // screens and get neither Listen nor Rules.
            boolean lesson = !NO_RESULT_TYPES.contains(type);
            if (CONTINUE_TYPES.contains(type)) {
                show(view, R.id.game_continue, v -> answer(0, 0));
            } else {
                show(view, R.id.game_right, v -> answer(1, 0));
                show(view, R.id.game_wrong, v -> answer(0, 1));
                show(view, R.id.game_hints, v -> ((AbstractActivity) requireActivity()).initBilling(1));
            }
            // Listen and Rules need at least one lesson row; if the query returns none, they stay
            // hidden.
            List<String[]> rows = lessonRows();
            if (lesson && !rows.isEmpty() && getActivity() instanceof AbcActivity) {
                // Listen passes the first row's MediaID, parsed from its string column, to
                // requestLesson.
                show(view, R.id.game_listen, v -> ((AbstractActivity) requireActivity()).requestLesson(Integer.parseInt(rows.get(0)[0]), 0));
            } else if (lesson && !rows.isEmpty() && getActivity() instanceof RulesActivity) {
                // The rules page receives the screen's text as it is at tap time.
                show(view, R.id.game_rules, v -> ((AbstractActivity) requireActivity()).showRules(1, new RulesData(getString(R.string.game_rules), textView.getText().toString())));
            }
        }
        return view;
    }

    /**
     * Makes the control visible and sets its listener. The id must exist in fragment_game_screen;
     * otherwise findViewById returns null and this throws.
     */
    private static View show(View view, int id, View.OnClickListener listener) {
        View control = view.findViewById(id);
        control.setVisibility(View.VISIBLE);
        control.setOnClickListener(listener);
        return control;
    }

    /**
     * Records the screen's result (not for reward and summary screens) and moves the host on; a
     * rules level answered wrong goes into the repeat round's list. Only the first tap counts.
     */
    private void answer(int right, int wrong) {
        // Stops a second tap from recording and advancing a second time.
        if (answered) {
            return;
        }
        answered = true;
        int type = getType();
        boolean records = !NO_RESULT_TYPES.contains(type);
        // Alphabet host: the host advances with the wrong count, which is 1 after a Wrong tap and
        // 0 after Right or Continue.
        if (getActivity() instanceof AbcActivity) {
            AbcActivity host = (AbcActivity) getActivity();
            if (records) {
                host.recordGameResult(host.subtopicId, host.topicId, type, host.gameId, right, wrong);
            }
            host.advanceToNextGame(wrong, 0);
        } else if (getActivity() instanceof RulesActivity) {
            RulesActivity host = (RulesActivity) getActivity();
            // Rules host: a wrong answer adds this screen's own level object, as returned by
            // getData, to gameLevelsFalse.
            if (wrong > 0) {
                host.gameLevelsFalse.add(getData());
            }
            if (records) {
                // type fills two argument slots here, and the host advances with the right count
                // rather than the wrong count.
                host.recordGameResult(host.topicId, type, type, host.subtopicId, right, wrong);
            }
            host.advanceGame(right, 0);
        }
    }

    private Object getData() {
        // Missing arguments become an empty Bundle, whose lookups return null and so give type 0.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // AbcGamesData is used when both keys are present.
        return args.containsKey("AbcGamesData") ? args.getSerializable("AbcGamesData") : args.getSerializable("alphabetLearnLevelsData");
    }

    protected int getType() {
        Object data = getData();
        // GameItem and GameLevel each give their own type; anything else, including null, gives 0.
        return data instanceof GameItem ? ((GameItem) data).getType() : data instanceof GameLevel ? ((GameLevel) data).getType() : 0;
    }

    protected String getScreenTitle() {
        return AppUtils.getGameTitle(requireContext(), 1, getType());
    }

    /**
     * The lesson's rows, one a line, on the game screens that play it.
     */
    protected String getScreenText() {
        StringBuilder text = new StringBuilder();
        // Gives no rows for type 0 or for the types that record no result.
        if (getType() != 0 && !NO_RESULT_TYPES.contains(getType())) {
            for (String[] row : lessonRows()) {
                // Each row shows as "title: text"; for example, {"5", "A", "first letter"} gives
                // "A: first letter". trim then drops the last newline.
                text.append(row[1]).append(": ").append(row[2]).append('\n');
            }
        }
        return text.toString().trim();
    }

    /**
     * Id, title and text of the lesson's Media rows: the subtopics of an alphabet run, the rules of
     * a rules run's subtopic (or the rule itself once one is chosen).
     */
    private List<String[]> lessonRows() {
        List<String[]> rows = new ArrayList<>();
        if (getActivity() instanceof AbcActivity) {
            AbcActivity host = (AbcActivity) getActivity();
            // With subtopicIds set, each id is queried in turn, so rows follow that order;
            // otherwise only subtopicId is queried.
            for (String id : host.subtopicIds != null ? host.subtopicIds : new String[]{String.valueOf(host.subtopicId)}) {
                addRows(rows, "select MediaID, InfoS1, InfoS2 from Media where MediaID = ?", id);
            }
        } else if (getActivity() instanceof RulesActivity) {
            String id = String.valueOf(((RulesActivity) getActivity()).subtopicId);
            // Matches rows that are the subtopic itself or whose parent is the subtopic, in
            // OrderID order; the same id fills both placeholders.
            addRows(rows, "select MediaID, InfoS1, InfoS2 from Media where TypeID = 9 and (MediaID = ? or ParentMediaID = ?) order by OrderID", id, id);
        }
        return rows;
    }

    private void addRows(List<String[]> rows, String sql, String... args) {
        // Arguments are bound rather than spliced into the SQL, and the cursor closes even if
        // reading fails.
        try (Cursor c = DatabaseHelper.getInstance(requireContext()).rawQuery(sql, args)) {
            while (c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
            }
        }
    }
}
