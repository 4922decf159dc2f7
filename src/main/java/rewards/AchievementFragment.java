/*
 * Game screen whose text is the title of the AchievementItem in the achievementData argument; with
 * no arguments or no item it shows empty text.
 */
package rewards;

import achievements.AchievementHelper;
import games.GameScreenFragment;

/**
 * Shows the achievement it is handed in "achievementData", or the level it is handed (type 37).
 */
public class AchievementFragment extends GameScreenFragment {
    @Override
    protected String getScreenText() {
        AchievementHelper.AchievementItem item = getArguments() == null ? null : (AchievementHelper.AchievementItem) getArguments().getSerializable("achievementData");
        return item == null ? "" : item.title;
    }
}
