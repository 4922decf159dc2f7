/*
 * A game screen that adds nothing to GameScreenFragment and inherits its behaviour unchanged.
 */
package abc;

import games.GameScreenFragment;

public class Game128Fragment extends GameScreenFragment {
}
