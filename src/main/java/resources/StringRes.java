/*
 * Notification string ids. They cover the channel name and description, the dismiss, open, close
 * and share action labels, and title and message pairs for the rate, expired-three-days, challenge
 * and trial-end notifications.
 */
package resources;

import com.norvotix.japanese.R;

public final class StringRes {
    /**
     * A notification channel's name and description are what the system shows for that channel in
     * the app's notification settings.
     */
    public static final int CHANNEL_NAME = R.string.notify_channel_name;
    public static final int CHANNEL_DESCRIPTION = R.string.notify_channel_description;
    public static final int ACTION_DISMISS = R.string.notify_action_dismiss;
    public static final int ACTION_OPEN = R.string.notify_action_open;
    public static final int ACTION_CLOSE = R.string.notify_action_close;
    public static final int ACTION_SHARE = R.string.notify_action_share;
    public static final int RATE_TITLE = R.string.notify_rate_title;
    public static final int RATE_MESSAGE = R.string.notify_rate_message;
    public static final int EXPIRED_3_DAYS_TITLE = R.string.notify_expired_3_days_title;
    public static final int EXPIRED_3_DAYS_MESSAGE = R.string.notify_expired_3_days_message;
    public static final int CHALLENGE_TITLE = R.string.notify_challenge_title;
    public static final int CHALLENGE_MESSAGE = R.string.notify_challenge_message;
    public static final int TRIAL_END_TITLE = R.string.notify_trial_end_title;
    public static final int TRIAL_END_MESSAGE = R.string.notify_trial_end_message;
}
