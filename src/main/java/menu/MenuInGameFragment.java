package menu;

import android.os.Bundle;

import com.norvotix.japanese.R;

import games.GameScreenFragment;

/**
 * In-game menu: the topic and subtopic titles and the session's flowers and bees it is handed.
 */
public class MenuInGameFragment extends GameScreenFragment {
    @Override
    protected String getScreenTitle() {
        return getArguments() == null ? "" : getArguments().getString("TopicTitleGame", "");
    }

    @Override
    protected String getScreenText() {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String subtopic = args.getString("SubtopicTitleGame");
        String counts = getString(R.string.game_menu_counts, args.getInt("Flowers"), args.getInt("Bees"));
        return subtopic == null ? counts : subtopic + "\n" + counts;
    }
}
