package com.norvotix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The app's stored settings and flags, kept in the "settings" SharedPreferences.
 */
public final class SettingsStore {

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * The purchase flag for a store product id; set only once that product has been bought.
     */
    public static boolean isSubscriptionPurchased(Context context, String productId) {
        return prefs(context).getBoolean("purchased_" + productId, false);
    }

    /**
     * Whether the store offers the product id; set only from the store's product list.
     */
    public static boolean isProductAvailable(Context context, String productId) {
        return prefs(context).getBoolean("available_" + productId, false);
    }

    public static boolean isMediaPlaying(Context context) {
        return prefs(context).getBoolean("media_playing", false);
    }

    public static void setMediaPlaying(Context context, boolean playing) {
        prefs(context).edit().putBoolean("media_playing", playing).apply();
    }

    public static void togglePlayback(Context context) {
        setMediaPlaying(context, !isMediaPlaying(context));
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Whether favourites stay available in limited mode; off until set.
     */
    public static boolean isFavoritesEnabled(Context context) {
        return prefs(context).getBoolean("favorites_enabled", false);
    }
}
