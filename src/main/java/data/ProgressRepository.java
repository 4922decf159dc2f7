package data;

import android.content.Context;
import android.content.SharedPreferences;

import model.LanguageInfo;

/**
 * Purchase and progress state. Nothing here is bought until a purchase is stored, so every
 * language starts locked and ad eligible.
 */
public class ProgressRepository {
    private static ProgressRepository instance;
    private final SharedPreferences prefs;

    private ProgressRepository(Context context) {
        prefs = context.getSharedPreferences("progress", Context.MODE_PRIVATE);
    }

    public static synchronized ProgressRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ProgressRepository(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isAdEligible() {
        return !prefs.getBoolean("ads_removed", false);
    }

    public LanguageInfo getLanguage(int languageId) {
        return new LanguageInfo(languageId, prefs.getInt("language_status_" + languageId, 0));
    }

    public boolean isLanguageUnlocked(int languageId) {
        return prefs.getBoolean("unlocked_" + languageId, false);
    }
}
