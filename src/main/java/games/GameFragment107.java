/*
 * Game screen with no overrides; all behaviour comes from GameScreenFragment, keyed by its type.
 */
package games;

public class GameFragment107 extends GameScreenFragment {
}
