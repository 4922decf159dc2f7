package data;

import android.content.Context;
import android.content.SharedPreferences;

import progress.CourseProgress;

/**
 * The user's premium state and course progress, kept in the "progress" SharedPreferences. Every
 * course starts without premium; only a completed purchase records it.
 */
public final class ProgressRepository {
    private static ProgressRepository instance;
    private final SharedPreferences prefs;

    private ProgressRepository(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("progress", Context.MODE_PRIVATE);
    }

    public static synchronized ProgressRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ProgressRepository(context);
        }
        return instance;
    }

    public boolean hasPremium(int languageId) {
        return prefs.getBoolean("premium_" + languageId, false);
    }

    /**
     * The lifetime premium product, with its 30 % off version.
     */
    public Product getLifetimeProduct() {
        return new Product("com.fel.one.premium.lifetime", new Product("com.fel.one.premium.lifetime.30off", null));
    }

    public CourseProgress getProgress(int languageId) {
        return new CourseProgress(prefs.getInt("warning_days_" + languageId, 0),
                prefs.getLong("warning_date_" + languageId, 0L), prefs.getInt("review_status_" + languageId, -1));
    }

    /**
     * Sends the progress to the cloud; with no cloud service here it stays on the device.
     */
    public void sync() {
    }

    public static class Product {
        private final String sku;
        private final Product discounted;

        Product(String sku, Product discounted) {
            this.sku = sku;
            this.discounted = discounted;
        }

        public String getSku() {
            return sku;
        }

        public Product getDiscounted() {
            return discounted;
        }
    }
}
