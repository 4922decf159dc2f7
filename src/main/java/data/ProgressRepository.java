package data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's account and course progress, kept in the "progress" SharedPreferences.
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

    /**
     * A registered user has an account id; "" means the app runs as a guest.
     */
    public boolean isUserRegistered(String userId) {
        return userId != null && !userId.isEmpty();
    }
}
