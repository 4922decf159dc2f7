/*
 * A game screen that takes every behaviour from GameScreenFragment and adds nothing.
 */
package abc;

import games.GameScreenFragment;

public class Game111Fragment extends GameScreenFragment {
}
