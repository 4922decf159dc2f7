/*
 * Reports every start to its listener as cancelled. The Context and mode are ignored, and
 * onSuccess is never called.
 */
package sync;

import android.content.Context;

/**
 * Syncs the signed-in account's data and reports to its listener. With no account server here,
 * every sync ends cancelled.
 */
public class SyncService {
    /**
     * Must be set before start, or start reports nothing.
     */
    private Listener listener;

    public interface Listener {
        void onSuccess(boolean isSuccess);

        void onCancelled();
    }

    public SyncService(Context context) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start(int mode) {
        if (listener != null) {
            listener.onCancelled();
        }
    }
}
