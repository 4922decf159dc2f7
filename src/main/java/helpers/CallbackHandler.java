/*
 * Handler bound to the main looper, whatever thread creates it; setCallback chooses where its
 * messages go.
 */
package helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread Handler that passes each message to the callback set on it.
 */
public class CallbackHandler extends Handler {

    private Callback callback;

    public CallbackHandler() {
        super(Looper.getMainLooper());
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive while no callback is set are dropped, and the callback's return
        // value is ignored.
        if (callback != null)
            callback.handleMessage(msg);
    }

    public interface Callback {
        boolean handleMessage(Message msg);
    }
}
