/*
 * Reads named booleans from the private "remote_flags" preferences.
 */
package managers;

import android.content.Context;

/**
 * Remote feature flags. With no remote config service, a flag is on only when stored locally.
 */
public class RemoteFlags {
    public boolean isEnabled(Context context, String key) {
        // A missing key reads false; a non-boolean value stored under the key throws
        // ClassCastException.
        return context.getSharedPreferences("remote_flags", Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
