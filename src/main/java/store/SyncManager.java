/*
 * Defines cloud sync entry points whose bodies are all empty. Calls have no effect, and any
 * Context, null included, is accepted.
 */
package store;

import android.content.Context;

/**
 * Keeps the user's data in step with the cloud. With no cloud service here the data stays on the
 * device, so there is nothing to send or to release.
 */
public class SyncManager {

    public void release(Context context) {
    }

    public void syncProgress(Context context) {
    }

    public void syncSettings(Context context) {
    }

    public void syncFavorites(Context context) {
    }
}
