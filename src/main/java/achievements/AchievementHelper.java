/*
 * Serves only as a holder for AchievementItem, which implements Serializable so that it can be put
 * into a Bundle.
 */
package achievements;

import java.io.Serializable;

/**
 * Achievements earned in the grammar rules.
 */
public class AchievementHelper {

    /**
     * One earned achievement, shown by rewards.AchievementFragment.
     */
    public static class AchievementItem implements Serializable {
        /**
         * Set once in the constructor; it is null if null was passed.
         */
        public final String title;

        public AchievementItem(String title) {
            this.title = title;
        }
    }
}
