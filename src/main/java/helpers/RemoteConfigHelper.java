/*
 * Answers one feature switch and two review thresholds. The switch is read through RemoteFlags;
 * the thresholds are fixed numbers.
 */
package helpers;

import android.content.Context;

import managers.RemoteFlags;

/**
 * The app's remotely set switches and thresholds. With no remote config service here, a switch is
 * on only when stored locally (RemoteFlags) and each threshold answers its default.
 */
public class RemoteConfigHelper {

    public boolean isClarityEnabled(Context context) {
        // False unless a true value is stored under the key "clarity".
        return new RemoteFlags().isEnabled(context, "clarity");
    }

    /**
     * Games of each kind a user must have played before the review dialog.
     */
    public int getReviewThreshold(Context context) {
        return 10;
    }

    /**
     * The lowest satisfaction score (0-10) that leads to the store review.
     */
    public int getRatingThreshold(Context context) {
        return 9;
    }
}
