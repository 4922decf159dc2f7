/*
 * One static map, visible within the cache package, that lasts as long as the process; clear
 * empties it.
 */
package cache;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of loaded game content, dropped when the main screen starts or ends.
 */
public final class GameCache {
    static final Map<Object, Object> ITEMS = new HashMap<>();

    public static void clear() {
        ITEMS.clear();
    }
}
