/*
 * Runs one start-up step as a BackgroundTask; its result is always null.
 */
package helpers;

import org.greenrobot.eventbus.EventBus;

/**
 * Start-up work off the UI thread: builds the event bus, which indexes subscribers on first use.
 */
public class StartupTask extends BackgroundTask {

    @Override
    public Object runTask(Object[] params) {
        // Only the creation matters here; the returned instance is dropped.
        EventBus.getDefault();
        return null;
    }
}
