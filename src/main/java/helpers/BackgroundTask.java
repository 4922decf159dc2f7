/*
 * Tasks from every instance share one worker thread, so they run one at a time in the order
 * execute was called. cancel only sets a flag: a task not yet started is skipped, and a running
 * task finishes but its result is dropped.
 */
package helpers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs {@link #runTask} on a background thread and hands its result to {@link #onPostExecute} on the
 * main thread, unless the task was cancelled first.
 */
public abstract class BackgroundTask {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * volatile so the worker and main threads see cancel without locking.
     */
    private volatile boolean cancelled;

    public abstract Object runTask(Object[] params);

    public void onPostExecute(Object result) {
    }

    public void execute(Object... params) {
        EXECUTOR.execute(() -> {
            if (cancelled) {
                return;
            }
            Object result = runTask(params);
            MAIN.post(() -> {
                if (!cancelled) {
                    onPostExecute(result);
                }
            });
        });
    }

    public void cancel() {
        cancelled = true;
    }
}
