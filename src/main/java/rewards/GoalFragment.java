/*
 * Game screen with no members of its own; everything comes from GameScreenFragment.
 */
package rewards;

import games.GameScreenFragment;

public class GoalFragment extends GameScreenFragment {
}
