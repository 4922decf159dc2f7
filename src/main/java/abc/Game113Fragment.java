/*
 * A game screen with no members of its own, running entirely on GameScreenFragment.
 */
package abc;

import games.GameScreenFragment;

public class Game113Fragment extends GameScreenFragment {
}
