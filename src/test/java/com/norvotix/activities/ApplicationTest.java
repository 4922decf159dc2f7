package com.norvotix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import downloads.Downloader;
import integrity.IntegrityCheck;
import startup.AppStartup;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void onCreateRunsEveryStartUpStepInTheMainProcess() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("crash_enabled", false).putInt("theme_mode", AppCompatDelegate.MODE_NIGHT_YES).apply();
        IntegrityCheck.getInstance().installProviderFactory(null);
        Downloader.setInstance(null);

        app.onCreate();

        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(log -> log.msg.equals("collection enabled=false")));
        assertSame(app, AppStartup.getContext());
        assertNotNull(IntegrityCheck.getInstance().getProviderFactory());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("Promotions"));
        assertSame(app, FileDownloadHelper.getAppContext());
        assertNotNull(Downloader.getInstance());
        assertEquals(app.getPackageName(), app.getCurrentProcessName());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        assertEquals(MainActivity.class, app.getHomeActivityClass());
        app.setHomeActivityClass(NPSActivity.class);
        assertEquals(NPSActivity.class, app.getHomeActivityClass());
    }
}
