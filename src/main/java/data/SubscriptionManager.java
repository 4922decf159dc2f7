/*
 * Keeps per-user subscription flags and the known plan codes in the "subscriptions" preferences,
 * under the keys "active_<user>", "type_<user>", "months_<user>" and "plan_<code>".
 * getSubscription and getSubscriptions build their values from hasSubscription, and the plan-code
 * builders only format strings.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import billing.SubscriptionInfo;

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
        // Nothing is cached: each call makes a new wrapper over the same preferences, so no state
        // lives in the object itself.
        return new SubscriptionManager(context);
    }

    public boolean hasSubscription(String userId) {
        return prefs.getBoolean("active_" + userId, false);
    }

    // ── Start-up and offers (SplashActivity) ─────────────────────────────────────

    /**
     * Makes the user the one whose records are current. With no store there is nothing to fetch.
     */
    public void load(String userId) {
        prefs.edit().putString("current_user", userId).apply();
    }

    /**
     * Re-reads the store's records; with no store the stored ones stay as they are.
     */
    public void refresh() {
    }

    /**
     * The user's subscription record; status 0 and type -1 when there is none. Never null.
     */
    public SubscriptionInfo getSubscription(String userId) {
        if (!hasSubscription(userId)) {
            return new SubscriptionInfo(0, -1, 0);
        }
        // With a subscription, missing type and months keys give 1 and 12.
        return new SubscriptionInfo(1, prefs.getInt("type_" + userId, 1), prefs.getInt("months_" + userId, 12));
    }

    /**
     * Each of the user's subscriptions as {type, months}.
     */
    public ArrayList<int[]> getSubscriptions(String userId) {
        ArrayList<int[]> subscriptions = new ArrayList<>();
        // The list holds at most one pair here, and it is empty when the user has no subscription.
        if (hasSubscription(userId)) {
            SubscriptionInfo info = getSubscription(userId);
            subscriptions.add(new int[]{info.getType(), info.getMonths()});
        }
        return subscriptions;
    }

    /**
     * Whether the store offers the plan code; the default when the store's list is not known.
     */
    public boolean hasPlan(String plan, boolean defaultValue) {
        // A true stored by addPlan overrides defaultValue; nothing in this class stores false.
        return prefs.getBoolean("plan_" + plan, defaultValue);
    }

    /**
     * Records that the store lists the plan code.
     */
    public void addPlan(String plan) {
        // There is no removal here, so once added a plan stays known.
        prefs.edit().putBoolean("plan_" + plan, true).apply();
    }

    public boolean areOffersEnabled() {
        // Defaults to true, and nothing in this class sets it.
        return prefs.getBoolean("offers_enabled", true);
    }

    /**
     * The 12-month plan code with the percent off, e.g. "m12d50".
     */
    public String getDiscountPlan(int percent) {
        // A percent of 30 gives "m12d30". The number is appended as given, with no range check.
        return "m12d" + percent;
    }

    /**
     * The lifetime plan code with the percent off, e.g. "lifetimed50" ("onelifetimed50" for the
     * one-course product).
     */
    public String getLifetimePlan(boolean isAlpha, int percent) {
        // isAlpha true with 30 gives "onelifetimed30"; false gives "lifetimed30".
        return (isAlpha ? "one" : "") + "lifetimed" + percent;
    }
}
