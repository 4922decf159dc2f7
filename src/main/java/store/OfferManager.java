/*
 * Reads the single stored offer from the "offers" preferences, returning it only while it is
 * running and not held back. It also writes delay times and posts the event that opens the store.
 * The preferences are bound once in the constructor and shared by every call.
 */
package store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.norvotix.utils.OfferData;

import org.greenrobot.eventbus.EventBus;

import events.MainEvent;

/**
 * The active store offer, kept in the "offers" SharedPreferences: its type, label, product id,
 * trial days and end time. There is none until an offer is stored.
 */
public class OfferManager {
    private static final long MINUTE = 60_000L;
    private final SharedPreferences prefs;

    public OfferManager(Context context) {
        prefs = context.getSharedPreferences("offers", Context.MODE_PRIVATE);
    }

    /**
     * The stored offer while it runs and is not delayed, else null.
     */
    public OfferData.Offer getActiveOffer() {
        long now = System.currentTimeMillis();
        String productId = prefs.getString("product_id", null);
        // Returns null when there is no product id, when "end" is unset (0) or already reached, or
        // when "delay_offer" lies in the future. Example: with end at now+1000 and no delay, the
        // offer is returned.
        if (productId == null || prefs.getLong("end", 0L) <= now || prefs.getLong("delay_offer", 0L) > now) {
            return null;
        }
        // Missing type and label become empty strings, and missing trial days become 0.
        return new OfferData.Offer(prefs.getString("type", ""), prefs.getString("label", ""), productId, prefs.getInt("trial_days", 0));
    }

    /**
     * Holds the offers of the given kind back for the given minutes.
     */
    public void setOfferDelay(String key, int minutes) {
        // minutes * MINUTE is long arithmetic, so 30 minutes gives now + 1,800,000 ms. Only the
        // key "offer" writes the "delay_offer" entry that getActiveOffer checks.
        prefs.edit().putLong("delay_" + key, System.currentTimeMillis() + minutes * MINUTE).apply();
    }

    /**
     * A tap on the offer notification opens the store (the tools tab), once the screen that
     * called this has started and listens.
     */
    public void openOfferFromNotification() {
        // Posting through a main-looper Handler delivers the event on the main thread, after the
        // current main-loop work ends, even when called from the main thread.
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new MainEvent(3)));
    }
}
