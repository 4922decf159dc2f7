/*
 * A streak screen that takes all of its behaviour unchanged from GameScreenFragment.
 */
package achievements;

import games.GameScreenFragment;

public class StreakFragment extends GameScreenFragment {
}
