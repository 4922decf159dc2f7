/*
 * Keeps a set of device id strings. Adding one reads a copy, adds the id to it and writes the
 * whole set back.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the devices the user has used, kept in the "devices" SharedPreferences.
 */
public class DeviceInfoStore {
    private final SharedPreferences prefs;

    public DeviceInfoStore(Context context) {
        prefs = context.getSharedPreferences("devices", Context.MODE_PRIVATE);
    }

    public Set<String> getEntries() {
        // The set that getStringSet returns must not be changed in place, so callers get a copy
        // they may edit.
        return new HashSet<>(prefs.getStringSet("ids", new HashSet<String>()));
    }

    public void addEntry(String deviceId) {
        Set<String> ids = getEntries();
        ids.add(deviceId);
        prefs.edit().putStringSet("ids", ids).apply();
    }
}
