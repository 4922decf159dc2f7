/*
 * Stand-in for OneSignal's notification extender service, under the name the app's code uses.
 * Each push intent it receives (additional data as JSON in the "custom" extra) is handed to
 * l(f1); true there means the push is not shown. This stand-in shows no pushes itself.
 */
package d.l;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class a0 extends Service {

    protected abstract boolean l(f1 receivedResult);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        f1 result = new f1();
        String custom = intent == null ? null : intent.getStringExtra("custom");
        try {
            result.a.e = custom == null ? null : new JSONObject(custom);
        } catch (JSONException ignored) {
        }
        l(result);
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
