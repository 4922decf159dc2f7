/*
 * Adds one logging observer to an activity's Lifecycle and removes it on release. Each event is
 * logged under the tag "Lifecycle" with the activity's simple class name.
 */
package helpers;

import android.app.Activity;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Logs the lifecycle of the activity it is attached to, until released.
 */
public class LifecycleHelper {
    private final LifecycleEventObserver observer = (source, event) -> Log.i("Lifecycle", source.getClass().getSimpleName() + " " + event);
    private Lifecycle lifecycle;

    public void attach(Activity activity) {
        // Activities that are not a LifecycleOwner stay unobserved, and release then does nothing.
        if (activity instanceof LifecycleOwner) {
            lifecycle = ((LifecycleOwner) activity).getLifecycle();
            lifecycle.addObserver(observer);
        }
    }

    public void release() {
        if (lifecycle != null) {
            lifecycle.removeObserver(observer);
            // Cleared so that a second release does nothing.
            lifecycle = null;
        }
    }
}
