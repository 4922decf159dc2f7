/*
 * Firebase messaging service that watches for message keys containing "offer". While the app is in
 * the background, such intents are swallowed for users with a subscription. Messages that reach
 * onMessageReceived open a web page whose query carries the first matching key and its value.
 * Exceptions in either path are swallowed.
 */
package com.norvotix.utils;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import data.SubscriptionManager;

public class FireBaseMessageExtend extends FirebaseMessagingService
{
    @Override
    public boolean handleIntentOnMainThread(Intent intent)
    {
        try
        {
            // The suppression check only runs while the app is in the background. Any exception
            // thrown inside it is caught, and handling falls through to the superclass.
            if (!AppUtils.isAppInForeground(this) && intent != null && intent.getExtras() != null && intent.getExtras().keySet() != null)
            {
                for (String key : intent.getExtras().keySet())
                {
                    // A key matches if it equals "offer" ignoring case or contains "offer" in
                    // lower case. So "Offer" and "myoffer" match, while "OFFER_CODE" does not.
                    if (key.equalsIgnoreCase("offer") || key.contains("offer"))
                    {
                        SubscriptionManager mng = SubscriptionManager.getInstance(this);
                        if (mng != null)
                        {
                            boolean isPayedUser = mng.hasSubscription(AppUtils.getUserId(this));
                            if (isPayedUser)
                            {
                                // Returning true without calling the superclass treats the intent
                                // as handled, so it goes no further.
                                return true;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) { }

        return super.handleIntentOnMainThread(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        openOfferPage(remoteMessage);
    }

    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);
    }

    private void openOfferPage(RemoteMessage remoteMessage)
    {
        try
        {
            if (remoteMessage.getData().size() > 0)
            {
                Map<String, String> data = remoteMessage.getData();

                for (Object keyPair : data.keySet())
                {
                    String key = keyPair + "";

                    // The first matching key in the map's iteration order wins, and break stops
                    // after one page. For example, key "offer" with value "spring" adds
                    // "offer=spring" as the query.
                    if (key.equalsIgnoreCase("offer") || key.contains("offer"))
                    {
                        String value = data.get(key);

                        key += "=";
                        SettingsStore.openUrl(this, "https://www.lessons.example/?" + key + value);

                        break;
                    }
                }
            }
        }
        catch (Exception e) { }
    }
}
