/*
 * Immutable, serializable title and text pair, so a rule can be passed in a Bundle.
 */
package rules;

import java.io.Serializable;

/**
 * Title and text of a grammar rule, shown by RulesFragment.
 */
public class RulesData implements Serializable {
    public final String title;
    public final String text;

    public RulesData(String title, String text) {
        this.title = title;
        this.text = text;
    }
}
