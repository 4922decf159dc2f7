/*
 * Sends the user to this package's store listing through a market intent. checkPending runs that
 * same flow whenever SettingsStore says a review should be shown. trackReview only writes to the
 * log.
 */
package review;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.norvotix.utils.SettingsStore;

/**
 * The store review: opens the app's store page and records that the review was asked for.
 */
public class ReviewManager {

    public void showReviewFlow(Activity activity) {
        // The flag is set before the store is opened, so it stays set even if no app handles the
        // intent.
        SettingsStore.setReviewAsked(activity, true);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            Log.w("Review", e);
        }
    }

    /**
     * Records where a review answer came from; with no analytics service it goes to the device log.
     */
    public void trackReview(Context context, String event, String source) {
        Log.i("Review", event + " " + source);
    }

    /**
     * Shows the review flow when one was asked for earlier and not shown yet.
     */
    public void checkPending(Activity activity) {
        if (SettingsStore.shouldShowReview(activity)) {
            showReviewFlow(activity);
        }
    }
}
