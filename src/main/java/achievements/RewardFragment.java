/*
 * A reward screen with no members of its own, running entirely on GameScreenFragment.
 */
package achievements;

import games.GameScreenFragment;

public class RewardFragment extends GameScreenFragment {
}
