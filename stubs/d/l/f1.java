/*
 * Stand-in for OneSignal's received-notification result, under the name the app's code uses:
 * field a is the payload, whose field e holds the push's additional data.
 */
package d.l;

import org.json.JSONObject;

public class f1 {
    public final Payload a = new Payload();

    public static class Payload {
        public JSONObject e;
    }
}
