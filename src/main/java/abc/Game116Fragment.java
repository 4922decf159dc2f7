/*
 * A game screen with no members of its own, so GameScreenFragment decides everything.
 */
package abc;

import games.GameScreenFragment;

public class Game116Fragment extends GameScreenFragment {
}
