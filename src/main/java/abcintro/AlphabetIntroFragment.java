/*
 * An intro screen that adds nothing and behaves exactly as GameScreenFragment does.
 */
package abcintro;

import games.GameScreenFragment;

public class AlphabetIntroFragment extends GameScreenFragment {
}
