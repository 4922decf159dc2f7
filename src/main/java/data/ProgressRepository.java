/*
 * Reads purchase, language and warning state from the "progress" preferences and rebuilds store
 * products from the JSON strings kept there. getProduct parses one product, getLifetimeProduct
 * pairs two parsed products, and getProductItem scans every product key for an offer code. Each
 * getInstance call builds a new object over the same preferences file for the whole application.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvotix.utils.SubscriptionInfo;

import billing.ProductEntry;

import expiry.ExpiryState;

import java.util.Map;

import model.LanguageInfo;

import org.json.JSONException;
import org.json.JSONObject;

import progress.CourseProgress;

/**
 * Purchase state per course and the store products as last stored, kept in the "progress"
 * SharedPreferences. With no store here nothing is stored, so there is no premium and no product.
 * A product is stored under "product_<id>" as JSON with "primary", "secondary", "tertiary" and
 * "trial" items, each {"code", "period", "price"} (price in micros).
 */
public final class ProgressRepository {
    /**
     * The product id that getProductItem limits its search to when anyProduct is false.
     */
    private static final String ONE_COURSE = "com.fel.one.subscription";
    private static final String LIFETIME = "com.fel.one.premium.lifetime";
    private final SharedPreferences prefs;

    private ProgressRepository(Context context) {
        // Only the application context is used, so this object does not keep an activity alive.
        prefs = context.getApplicationContext().getSharedPreferences("progress", Context.MODE_PRIVATE);
    }

    public static ProgressRepository getInstance(Context context) {
        // Nothing is cached: each call makes a new wrapper, and all wrappers see the same stored
        // values.
        return new ProgressRepository(context);
    }

    public boolean hasPremium(int languageId) {
        return prefs.getBoolean("premium_" + languageId, false);
    }

    /**
     * The course's subscription state; status -1 while it was never bought.
     */
    public ExpiryState getExpiryState(int courseId) {
        // Missing keys give an end of 0, a count of 0 and a plan of 0 alongside status -1.
        return new ExpiryState(prefs.getInt("expiry_status_" + courseId, -1), prefs.getLong("expiry_end_" + courseId, 0),
                prefs.getInt("expiry_count_" + courseId, 0), prefs.getInt("expiry_plan_" + courseId, 0));
    }

    /**
     * The stored product, or null when the store never listed it.
     */
    public ProductEntry getProduct(String productId) {
        String json = prefs.getString("product_" + productId, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            // An item name missing from the JSON becomes a null item through item().
            return new ProductEntry(productId, new SubscriptionInfo(item(object, "primary"), item(object, "secondary"),
                    item(object, "tertiary"), item(object, "trial")));
        } catch (JSONException e) {
            // Malformed JSON is treated like a missing product and gives null.
            return null;
        }
    }

    /**
     * The lifetime product and its 30 % off version ("...lifetime.30off"), each with the plan
     * items the store last listed (none when it never listed them).
     */
    public ProductEntry getLifetimeProduct() {
        ProductEntry lifetime = getProduct(LIFETIME);
        ProductEntry discounted = getProduct(LIFETIME + ".30off");
        // The lifetime entry keeps its id even when it was never stored, with null details. The
        // discounted entry is never null; only its details may be.
        return new ProductEntry(LIFETIME, lifetime == null ? null : lifetime.getDetails(),
                discounted != null ? discounted : new ProductEntry(LIFETIME + ".30off", null));
    }

    /**
     * The plan item with the offer code: from any stored product, or only from the one-course
     * subscription when anyProduct is false. Null when none has it.
     */
    public SubscriptionInfo.SubscriptionItem getProductItem(String code, boolean anyProduct) {
        // Iteration follows the map from getAll, which has no set order, so when two products
        // share a code, either one may be returned.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            // With anyProduct false, every key except the one-course product key is skipped.
            if (!key.startsWith("product_") || (!anyProduct && !key.equals("product_" + ONE_COURSE))) {
                continue;
            }
            // The product id is the key without its "product_" prefix, and getProduct reads and
            // parses that key again.
            ProductEntry product = getProduct(key.substring("product_".length()));
            if (product == null) {
                continue;
            }
            SubscriptionInfo details = product.getDetails();
            // Items are tried in the order primary, secondary, tertiary, trial, and the first
            // whose code matches, ignoring case, wins.
            for (SubscriptionInfo.SubscriptionItem item : new SubscriptionInfo.SubscriptionItem[]{details.getPrimaryItem(),
                    details.getSecondaryItem(), details.getTertiaryItem(), details.getTrialItem()}) {
                if (item != null && item.getCode().equalsIgnoreCase(code)) {
                    return item;
                }
            }
        }
        return null;
    }

    private static SubscriptionInfo.SubscriptionItem item(JSONObject product, String name) {
        JSONObject item = product.optJSONObject(name);
        // Missing fields get the JSONObject defaults instead of throwing, so a partial item still
        // loads.
        return item == null ? null : new SubscriptionInfo.SubscriptionItem(item.optString("code"), item.optString("period"), item.optLong("price"));
    }

    // Game screens (AbstractActivity)

    /**
     * The premium upsell ad may show until ads are removed by a purchase.
     */
    public boolean isAdEligible() {
        // True until the "ads_removed" flag is stored as true.
        return !prefs.getBoolean("ads_removed", false);
    }

    public LanguageInfo getLanguage(int languageId) {
        // The status is 0 when nothing is stored for the language.
        return new LanguageInfo(languageId, prefs.getInt("language_status_" + languageId, 0));
    }

    public boolean isLanguageUnlocked(int languageId) {
        return prefs.getBoolean("unlocked_" + languageId, false);
    }

    // ImageViewer

    /**
     * A registered user has an account id; "" means the app runs as a guest.
     */
    public boolean isUserRegistered(String userId) {
        // Null counts as unregistered, the same as the guest id.
        return userId != null && !userId.isEmpty();
    }

    // Main screen (MainActivity)

    /**
     * The course's payment warning (days left, 0 for none, and its date) and review status (-1
     * until asked).
     */
    public CourseProgress getProgress(int languageId) {
        return new CourseProgress(prefs.getInt("warning_days_" + languageId, 0),
                prefs.getLong("warning_date_" + languageId, 0L), prefs.getInt("review_status_" + languageId, -1));
    }

    /**
     * Sends the progress to the cloud; with no cloud service here it stays on the device.
     */
    public void sync() {
    }
}
