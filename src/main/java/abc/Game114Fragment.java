/*
 * A game screen that adds nothing to GameScreenFragment and behaves exactly as it does.
 */
package abc;

import games.GameScreenFragment;

public class Game114Fragment extends GameScreenFragment {
}
