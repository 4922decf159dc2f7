/*
 * A game screen that takes all of its behaviour unchanged from GameScreenFragment.
 */
package abc;

import games.GameScreenFragment;

public class Game127Fragment extends GameScreenFragment {
}
