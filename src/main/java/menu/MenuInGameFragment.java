/*
 * Builds the in-game menu's title and multi-line text from the arguments and AppUtils.
 */
package menu;

import android.os.Bundle;

import com.norvotix.japanese.R;
import com.norvotix.utils.AppUtils;

import games.GameScreenFragment;

/**
 * In-game menu: the topic and subtopic titles, the running game, the progress and the session's
 * flowers and bees it is handed.
 */
public class MenuInGameFragment extends GameScreenFragment {
    @Override
    protected String getScreenTitle() {
        return getArguments() == null ? "" : getArguments().getString("TopicTitleGame", "");
    }

    @Override
    protected String getScreenText() {
        // An empty Bundle replaces missing arguments, so every read below falls back to null or 0.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String subtopic = args.getString("SubtopicTitleGame");
        String game = AppUtils.getGameTitle(requireContext(), args.getInt("AppID"), args.getInt("GameID"));
        // progress is a fraction: 0.456 becomes Math.round(45.6) = 46.
        String counts = getString(R.string.game_menu_progress, Math.round(args.getFloat("progress") * 100)) + "\n"
                + getString(R.string.game_menu_counts, args.getInt("Flowers"), args.getInt("Bees"));
        // A null subtopic or an empty game title drops its line; the counts line always comes
        // last.
        return (subtopic == null ? "" : subtopic + "\n") + (game.isEmpty() ? "" : game + "\n") + counts;
    }
}
