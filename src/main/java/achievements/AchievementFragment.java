/*
 * The screen text is the title of the achievement passed in the arguments; it is empty when there
 * are no arguments or no entry under the key.
 */
package achievements;

import common.Achievements;
import games.GameScreenFragment;

/**
 * Shows the achievement it is handed in "achievementData".
 */
public class AchievementFragment extends GameScreenFragment {
    @Override
    protected String getScreenText() {
        // The entry must be an Achievements.AchievementData, because any other Serializable stored
        // under this key throws ClassCastException at the cast.
        Achievements.AchievementData data = getArguments() == null ? null : (Achievements.AchievementData) getArguments().getSerializable("achievementData");
        return data == null ? "" : data.title;
    }
}
