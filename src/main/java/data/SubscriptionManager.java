package data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The users' subscription state, kept in the "subscriptions" SharedPreferences. A user starts
 * without a subscription; only a completed purchase records one.
 */
public final class SubscriptionManager {
    private final SharedPreferences prefs;

    private SubscriptionManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("subscriptions", Context.MODE_PRIVATE);
    }

    public static SubscriptionManager getInstance(Context context) {
        return new SubscriptionManager(context);
    }

    public boolean hasSubscription(String userId) {
        return prefs.getBoolean("active_" + userId, false);
    }
}
