/*
 * String ids for exit dialogs: a first rule, texts for the with-attempts and no-attempts cases,
 * the ok, exit and cancel labels, and the alphabet finish trophy name.
 */
package resources;

import com.norvotix.japanese.R;

public final class Strings {
    public static final int exit_rule1 = R.string.exit_rule1;
    public static final int exit_rule_with_attempts = R.string.exit_rule_with_attempts;
    public static final int exit_rule_no_attempts = R.string.exit_rule_no_attempts;
    public static final int ok = R.string.ok;
    public static final int exit = R.string.exit;
    public static final int e_cancel = R.string.e_cancel;
    public static final int alphabet_finish_trophy_name = R.string.alphabet_finish_trophy_name;
}
