/*
 * A goal screen that adds nothing to GameScreenFragment and inherits its behaviour unchanged.
 */
package achievements;

import games.GameScreenFragment;

public class DailyGoalFragment extends GameScreenFragment {
}
