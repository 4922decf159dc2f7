/*
 * Only groups the achievement data type; the outer class has no members of its own.
 */
package common;

import java.io.Serializable;

/**
 * Achievements earned in the alphabet course.
 */
public class Achievements {

    /**
     * One earned achievement, shown by achievements.AchievementFragment.
     */
    public static class AchievementData implements Serializable {
        public final String title;

        public AchievementData(String title) {
            this.title = title;
        }
    }
}
