/*
 * Counts every key in the challenges file, whatever its value; an empty or missing file gives 0.
 */
package challenges;

import android.content.Context;

/**
 * The user's challenges, one entry per challenge in the "challenges" SharedPreferences.
 */
public class ChallengeRepository {

    public int getChallengeCount(Context context) {
        return context.getSharedPreferences("challenges", Context.MODE_PRIVATE).getAll().size();
    }
}
