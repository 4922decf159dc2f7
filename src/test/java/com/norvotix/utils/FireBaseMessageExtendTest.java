/*
 * Feeds push intents straight into FireBaseMessageExtend while the activity manager lists no
 * running processes, then checks which activity it starts. An offer push opens a web page that
 * carries the offer value. For a six-month offer push, the main-thread handler answers differently
 * once the subscriptions preferences mark an active subscriber, and nothing is opened after that.
 */
package com.norvotix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FireBaseMessageExtendTest {
    private FireBaseMessageExtend service;

    @Before
    public void setUp() {
        service = Robolectric.buildService(FireBaseMessageExtend.class).create().get();
        // the app is in the background
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
    }

    @Test
    public void offerPushOpensOfferPage() {
        // The extra's value 50 comes back as the offer query parameter of the opened page.
        service.onStartCommand(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("offer", "50"), 0, 1);
        Intent opened = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.lessons.example/?offer=50", opened.getDataString());
    }

    @Test
    public void offerPushIsDroppedForSubscribersInBackground() {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("offer6month", "50");
        // Returns false while no subscription flag is stored and true once active_ is set in the
        // subscriptions preferences; with the flag set, a full start command opens no activity.
        assertFalse(service.handleIntentOnMainThread(push));
        service.getSharedPreferences("subscriptions", Context.MODE_PRIVATE).edit().putBoolean("active_", true).commit();
        assertTrue(service.handleIntentOnMainThread(push));
        service.onStartCommand(push, 0, 1);
        assertEquals(null, shadowOf(service).getNextStartedActivity());
    }
}
