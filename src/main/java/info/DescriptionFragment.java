/*
 * Gives GameScreenFragment its title and text from a PackDescription argument.
 */
package info;

import game.PackDescription;
import games.GameScreenFragment;

/**
 * Shows the word-pack description it is handed in "wpDescription".
 */
public class DescriptionFragment extends GameScreenFragment {
    private PackDescription description() {
        // Read again on every call. No arguments or no entry gives null, which both getters turn
        // into empty strings.
        return getArguments() == null ? null : getArguments().getParcelable("wpDescription");
    }

    @Override
    protected String getScreenTitle() {
        return description() == null ? "" : description().title;
    }

    @Override
    protected String getScreenText() {
        return description() == null ? "" : description().text;
    }
}
