/*
 * Replaces the base screen text with the rules host's results, one row per GameResult giving
 * title, correct count and wrong count. Type 109 shows Continue and records nothing, so tapping it
 * only advances.
 */
package games;

import com.norvotix.activities.baseGames.RulesActivity;
import com.norvotix.japanese.R;
import com.norvotix.utils.AppUtils;

import gamedata.GameResult;

/**
 * Rules summary: one line per result the host holds.
 */
public class GameFragment109 extends GameScreenFragment {
    @Override
    protected String getScreenText() {
        StringBuilder text = new StringBuilder();
        // A null list leaves the text empty.
        if (((RulesActivity) requireActivity()).getUserDataDb() != null) {
            for (Object item : ((RulesActivity) requireActivity()).getUserDataDb()) {
                GameResult result = (GameResult) item;
                text.append(getString(R.string.game_result_row, AppUtils.getGameTitle(requireContext(), 1, result.getGameType()), result.getCorrectCount(), result.getWrongCount())).append('\n');
            }
        }
        // trim drops the newline after the last row.
        return text.toString().trim();
    }
}
