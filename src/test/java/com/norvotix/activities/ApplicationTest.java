/*
 * Runs Application.onCreate under Robolectric and checks each start-up step. The steps are crash
 * collection settings, Firebase and App Check, the Promotions channel, both download libraries,
 * the process name, night mode and the home activity.
 */
package com.norvotix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.okdownload.OkDownload;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void onCreateRunsEveryStartUpStepInTheMainProcess() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // Set before onCreate so the start-up reads crash collection as off and night mode as YES,
        // which later assertions expect.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("crash_enabled", false).putInt("theme_mode", AppCompatDelegate.MODE_NIGHT_YES).apply();
        // Clears any provider factory so the later assertNotNull proves that onCreate installed
        // one.
        FirebaseAppCheck.getInstance().installAppCheckProviderFactory(null);
        // OkDownload's instance can be set only once: clear what an earlier test's start-up set
        Field okDownload = OkDownload.class.getDeclaredField("singleton");
        okDownload.setAccessible(true);
        okDownload.set(null, null);

        app.onCreate();

        // Crash collection is checked only through the "Crashlytics" log line that start-up
        // writes.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(log -> log.msg.equals("collection enabled=false")));
        assertSame(app, FirebaseApp.getInstance().getApplicationContext());
        assertNotNull(FirebaseAppCheck.getInstance().getProviderFactory());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("Promotions"));
        assertSame(app, FileDownloadHelper.getAppContext());
        assertSame(app, OkDownload.with().context());
        assertEquals(app.getPackageName(), app.getCurrentProcessName());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // MainActivity is the default, and the setter must change what the getter returns.
        assertEquals(MainActivity.class, app.getHomeActivityClass());
        app.setHomeActivityClass(NPSActivity.class);
        assertEquals(NPSActivity.class, app.getHomeActivityClass());
    }
}
