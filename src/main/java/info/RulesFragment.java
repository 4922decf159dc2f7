/*
 * Gives GameScreenFragment its title and text from a RulesData argument.
 */
package info;

import games.GameScreenFragment;
import rules.RulesData;

/**
 * Shows the rule it is handed in "rulesData".
 */
public class RulesFragment extends GameScreenFragment {
    private RulesData rules() {
        // A missing entry gives null and therefore empty strings; an entry of another type fails
        // the cast with ClassCastException.
        return getArguments() == null ? null : (RulesData) getArguments().getSerializable("rulesData");
    }

    @Override
    protected String getScreenTitle() {
        return rules() == null ? "" : rules().title;
    }

    @Override
    protected String getScreenText() {
        return rules() == null ? "" : rules().text;
    }
}
