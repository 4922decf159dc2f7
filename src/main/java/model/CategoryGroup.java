/*
 * Groups Level objects under a category id, in the order they are added; duplicates are kept.
 */
package model;

import java.util.ArrayList;

/**
 * A category group and its levels.
 */
public class CategoryGroup {
    private final int id;
    private final ArrayList<Level> levels = new ArrayList<>();

    public CategoryGroup(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void addLevel(Level level) {
        levels.add(level);
    }

    public ArrayList<Level> getLevels() {
        // Returns the live list, so any change the caller makes changes the group.
        return levels;
    }

    public static class Level {
        private final int id;

        public Level(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
