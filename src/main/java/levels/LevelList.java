/*
 * Holds a raw list of levels by reference, not a copy; it serializes only if its elements do.
 */
package levels;

import java.io.Serializable;
import java.util.ArrayList;

public class LevelList implements Serializable {
    private final ArrayList levels;

    public LevelList(ArrayList levels) {
        this.levels = levels;
    }

    public ArrayList getLevels() {
        return levels;
    }
}
