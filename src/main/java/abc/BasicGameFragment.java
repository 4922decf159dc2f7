/*
 * A game screen that uses GameScreenFragment's behaviour unchanged and adds nothing of its own.
 */
package abc;

import games.GameScreenFragment;

public class BasicGameFragment extends GameScreenFragment {
}
