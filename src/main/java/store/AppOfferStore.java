/*
 * Implements OfferStore with ints in the "offers" file, the same file OfferManager reads. Events
 * go to Log.i, and the deep-discount plan comes from NotificationScheduler.
 */
package store;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import scheduling.NotificationScheduler;

/**
 * The app's offer store: values in the "offers" SharedPreferences; with no analytics service,
 * events go to the device log under the tag "Analytics".
 */
public class AppOfferStore implements OfferStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("offers", Context.MODE_PRIVATE);
    }

    /**
     * The offer the DISCOUNT notification stored with NotificationScheduler.setDiscountOffer.
     */
    @Override
    public String getDeepDiscountPlan(Context context) {
        // A new NotificationScheduler is made on each call, so nothing is cached here.
        return new NotificationScheduler().getOffer(context);
    }

    @Override
    public int getInt(Context context, String key) {
        // Returns 0 for a key that was never stored.
        return prefs(context).getInt(key, 0);
    }

    @Override
    public void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    @Override
    public void logEvent(Context context, String event, String param, String value) {
        // Example: logEvent(c, "app_launch", "count", "3") logs "app_launch count=3".
        Log.i("Analytics", event + " " + param + "=" + value);
    }

    /**
     * Counts and reports an app launch.
     */
    public void sendLaunch(Context context) {
        // Reads and increments the stored count, so the first launch stores and logs 1; unset
        // reads as 0.
        int launches = getInt(context, "launches") + 1;
        putInt(context, "launches", launches);
        logEvent(context, "app_launch", "count", String.valueOf(launches));
    }
}
