/*
 * Game screen that adds nothing to GameScreenFragment; all behavior is inherited.
 */
package rewards;

import games.GameScreenFragment;

public class BonusFragment extends GameScreenFragment {
}
