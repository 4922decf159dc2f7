/*
 * Robolectric tests of OneSignalNotificationService.onNotificationProcessing, whose true return
 * the tests read as a suppressed push. Each push is built from a JSON object placed in the
 * payload's additionalData. Offer pushes are checked before and after their product is marked
 * available in the settings preferences.
 */
package com.norvotix.utils.notifications;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneSignalNotificationServiceTest {
    private OneSignalNotificationService service;

    @Before
    public void setUp() {
        service = Robolectric.buildService(OneSignalNotificationService.class).create().get();
    }

    private boolean suppressed(String json) throws Exception {
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload.additionalData = new JSONObject(json);
        return service.onNotificationProcessing(result);
    }

    /**
     * Stores available_<productId> = true in the private settings file; commit writes
     * synchronously, so the very next onNotificationProcessing call sees it.
     */
    private void makeAvailable(String productId) {
        service.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("available_" + productId, true).commit();
    }

    @Test
    public void offerPushShowsOnlyWhenItsProductIsAvailable() throws Exception {
        // Offer trial is paired with the 12-month subscription product, and offer_lifetime 30 with
        // the lifetime product ending in 30off. Each stays suppressed until that exact product id
        // is available.
        assertTrue(suppressed("{\"offer\":\"trial\"}"));
        makeAvailable("com.fel.all.subscription.12month");
        assertFalse(suppressed("{\"offer\":\"trial\"}"));

        assertTrue(suppressed("{\"offer_lifetime\":\"30\"}"));
        makeAvailable("com.fel.premium.lifetime.30off");
        assertFalse(suppressed("{\"offer_lifetime\":\"30\"}"));
    }

    @Test
    public void unknownPercentAndPlainPushShow() throws Exception {
        // An offer value with no known product, a push without offer keys and a null result all
        // return false, so they are shown.
        assertFalse(suppressed("{\"offer\":\"abc\"}"));
        assertFalse(suppressed("{\"title\":\"hi\"}"));
        assertFalse(service.onNotificationProcessing(null));
    }

    @Test
    public void everyPushIsDroppedWhenNotificationsAreOff() throws Exception {
        shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertTrue(suppressed("{\"title\":\"hi\"}"));
    }
}
