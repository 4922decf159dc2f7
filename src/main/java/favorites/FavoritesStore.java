/*
 * Keeps each user's favourite pictures as one string set in SharedPreferences. Each change copies
 * the stored set, edits the copy and writes it back, so adding a duplicate or removing a missing
 * entry leaves the contents unchanged.
 */
package favorites;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * One user's favourite pictures, kept as "appId_imageId" entries in the "favorites" SharedPreferences.
 */
public class FavoritesStore {

    private final SharedPreferences prefs;
    private final String key;

    public FavoritesStore(Context context, String userId) {
        prefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
        // One key per user, so users on the same device never share a set.
        key = "images_" + userId;
    }

    public boolean isFavorite(Context context, int appId, int imageId) {
        // An empty set stands in for a user who has none yet. Entries join the two ids with "_":
        // appId 12 with imageId 3 gives "12_3", which cannot be confused with appId 1 and imageId
        // 23, which gives "1_23".
        return prefs.getStringSet(key, Collections.<String>emptySet()).contains(appId + "_" + imageId);
    }

    public void addFavorite(int appId, int imageId) {
        // The set returned by getStringSet must not be changed in place, so it is copied before
        // editing.
        Set<String> images = new HashSet<>(prefs.getStringSet(key, Collections.<String>emptySet()));
        images.add(appId + "_" + imageId);
        // apply writes in the background; the new set can be read back at once from the same
        // preferences.
        prefs.edit().putStringSet(key, images).apply();
    }

    public void removeFavorite(int appId, int imageId) {
        Set<String> images = new HashSet<>(prefs.getStringSet(key, Collections.<String>emptySet()));
        images.remove(appId + "_" + imageId);
        prefs.edit().putStringSet(key, images).apply();
    }
}
