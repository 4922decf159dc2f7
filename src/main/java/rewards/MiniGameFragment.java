/*
 * Game screen that inherits all of its behavior from GameScreenFragment unchanged.
 */
package rewards;

import games.GameScreenFragment;

public class MiniGameFragment extends GameScreenFragment {
}
