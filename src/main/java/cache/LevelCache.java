/*
 * One static map, visible within the cache package, that lives as long as the process; clear
 * empties it.
 */
package cache;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of loaded level content, dropped when the main screen starts or ends.
 */
public final class LevelCache {
    static final Map<Object, Object> ITEMS = new HashMap<>();

    public static void clear() {
        ITEMS.clear();
    }
}
