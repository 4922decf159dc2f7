/*
 * Decides for each incoming OneSignal push whether it is hidden or displayed. Pushes are hidden
 * when AppUtils reports that pushes are not allowed. Subscription-offer pushes are hidden when
 * SettingsStore says the matching store product is not available. All other pushes are displayed.
 */
package com.norvotix.utils.notifications;

import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SettingsStore;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;

public class OneSignalNotificationService extends NotificationExtenderService {

    /**
     * Returning true tells the OneSignal SDK that the app handled the push, so no notification is
     * shown; returning false lets the SDK display it.
     */
    @Override
    public boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        if(receivedResult!=null) {

            if(!AppUtils.isPushAllowed(getBaseContext())){
               return true;
            }

           JSONObject customKV = receivedResult.payload.additionalData;

            //1.CHECK IF MESSAGE IS SUBSCRIPTION RELATED
            boolean trialPush = false;
            boolean expiredPush = false;
            boolean firstYearPush = false;
            boolean lastYearPush = false;


            if (customKV != null) {

                // An empty or missing "offer" sets neither flag; "trial" in any letter case marks
                // a trial offer, and any other value marks an expired-subscription offer.
                trialPush = !customKV.optString("offer").isEmpty() && customKV.optString("offer").equalsIgnoreCase("trial");
                expiredPush = !customKV.optString("offer").isEmpty() && !customKV.optString("offer").equalsIgnoreCase("trial");

                firstYearPush = !customKV.optString("offer6month").isEmpty();
                lastYearPush = !customKV.optString("offer_lifetime").isEmpty();

            }

            // Only the first set flag, in the order trial, expired, six-month, lifetime, is
            // checked, so a payload carrying both "offer" and "offer_lifetime" is judged by
            // "offer" alone.
            if (trialPush || expiredPush || firstYearPush || lastYearPush) {
                //what type will be shown
                if (trialPush) {
                    return !SettingsStore.isProductAvailable(getBaseContext(), "com.fel.all.subscription.12month");
                } else if (expiredPush) {
                    // optInt reads the offer as a number, so "50" or "30" picks the discounted
                    // product, while any other value, including text that yields 0, shows the
                    // push.
                    switch (customKV.optInt("offer", 0)) {
                        case 50:
                            return !SettingsStore.isProductAvailable(getBaseContext(), "com.fel.all.subscription.12month.50off");
                        case 30:
                            return !SettingsStore.isProductAvailable(getBaseContext(), "com.fel.all.subscription.12month.30off");
                        default:
                            return false;
                    }
                } else if (firstYearPush) {
                    return !SettingsStore.isProductAvailable(getBaseContext(), "com.fel.all.subscription.6month.50off");
                } else if (lastYearPush) {

                    switch (customKV.optInt("offer_lifetime", 0)) {
                        case 50:
                            return !SettingsStore.isProductAvailable(getBaseContext(), "com.fel.premium.lifetime.50off");
                        case 30:
                            return !SettingsStore.isProductAvailable(getBaseContext(), "com.fel.premium.lifetime.30off");
                        default:
                            return false;
                    }
                }

            }

        }

        // Null results, payloads without offer keys and non-subscription pushes reach this line
        // and are displayed.
        return false;
    }

}
