/*
 * String resource ids for game dialogs. They cover billing errors, rewards, missing connection,
 * offline mode and microphone permission, plus the summary title, the exit-game texts, generic
 * positive and negative labels and the favorites dialog.
 */
package res;

import com.norvotix.japanese.R;

public final class Strings {
    public static final int billingErrorTitle = R.string.billing_error_title;
    public static final int billingErrorMessage = R.string.billing_error_message;
    public static final int rewardTitle = R.string.reward_title;
    public static final int rewardMessage = R.string.reward_message;
    /**
     * These names drop the hints_ prefix of the resources they point to.
     */
    public static final int noConnectionTitle = R.string.hints_no_connection_title;
    public static final int noConnectionMessage = R.string.hints_no_connection_message;
    public static final int offlineTitle = R.string.offline_title;
    public static final int offlineMessage = R.string.offline_message;
    /**
     * The offline and microphone dialogs each provide a title, a message and both button labels.
     */
    public static final int offlinePositive = R.string.offline_positive;
    public static final int offlineNegative = R.string.offline_negative;
    public static final int micPermissionTitle = R.string.mic_permission_title;
    public static final int micPermissionMessage = R.string.mic_permission_message;
    public static final int micPermissionPositive = R.string.mic_permission_positive;
    public static final int micPermissionNegative = R.string.mic_permission_negative;
    public static final int summary_title = R.string.summary_title;
    public static final int exit_game_title = R.string.exit_game_title;
    public static final int exit_game_message = R.string.exit_game_message;
    /**
     * The exit dialog has two message ids, exit_game_message and exit_game_message_earned, plus a
     * separate detail line.
     */
    public static final int exit_game_message_earned = R.string.exit_game_message_earned;
    public static final int exit_game_detail = R.string.exit_game_detail;
    public static final int dialog_positive = R.string.dialog_positive;
    public static final int dialog_negative = R.string.dialog_negative;
    /**
     * The favorites dialog has its own confirm and cancel labels instead of dialog_positive and
     * dialog_negative.
     */
    public static final int favorites_dialog_title = R.string.favorites_dialog_title;
    public static final int favorites_dialog_message = R.string.favorites_dialog_message;
    public static final int favorites_dialog_confirm = R.string.favorites_dialog_confirm;
    public static final int favorites_dialog_cancel = R.string.favorites_dialog_cancel;
}
