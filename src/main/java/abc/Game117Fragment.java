/*
 * Builds the screen text from the host activity's game results: one row per result, giving its
 * game title and its right and wrong answer counts.
 */
package abc;

import com.norvotix.activities.baseGames.AbcActivity;
import com.norvotix.japanese.R;
import com.norvotix.utils.AppUtils;

import games.GameScreenFragment;
import results.GameResult;

/**
 * Alphabet summary: one line per result the host holds.
 */
public class Game117Fragment extends GameScreenFragment {
    @Override
    protected String getScreenText() {
        StringBuilder text = new StringBuilder();
        // The host must be an AbcActivity, because any other host throws ClassCastException at
        // this cast.
        if (((AbcActivity) requireActivity()).getGameResults() != null) {
            for (Object item : ((AbcActivity) requireActivity()).getGameResults()) {
                GameResult result = (GameResult) item;
                text.append(getString(R.string.game_result_row, AppUtils.getGameTitle(requireContext(), 1, result.getGameType()), result.getTrueAnswers(), result.getWrongAnswers())).append('\n');
            }
        }
        // trim removes the last row's newline; with a null list or no results the text is empty.
        return text.toString().trim();
    }
}
