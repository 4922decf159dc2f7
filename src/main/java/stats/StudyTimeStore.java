/*
 * Totals milliseconds per language and day under the key languageId + "_" + day.
 */
package stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvotix.utils.AppUtils;

/**
 * Study time per language and day, in milliseconds.
 */
public class StudyTimeStore {
    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("study_time", Context.MODE_PRIVATE);
    }

    public long getStudyTime(Context context, int languageId, String day) {
        // The day argument must use the same format as AppUtils.getTodayKey, or the key never
        // matches and 0 is returned.
        return prefs(context).getLong(languageId + "_" + day, 0);
    }

    public void addStudyTime(Context context, int languageId, long ms) {
        String key = languageId + "_" + AppUtils.getTodayKey();
        // Adds ms to today's total; a key with no earlier entry starts from 0, so language 2
        // adding 5000 twice stores 10000.
        prefs(context).edit().putLong(key, prefs(context).getLong(key, 0) + ms).apply();
    }
}
