/*
 * Game screen 101 takes all of its behaviour from GameScreenFragment.
 */
package introgame;

import games.GameScreenFragment;

public class GameFragment101 extends GameScreenFragment {
}
