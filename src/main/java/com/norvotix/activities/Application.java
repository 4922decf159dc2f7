/*
 * Sets up the process when the app starts, inside a performance trace: crash reporting from a
 * stored setting, Firebase with App Check, an app setup task and two download libraries. It then
 * finds the current process name. It gives WebView a per-process data directory suffix outside the
 * main process, and runs main-process startup only when the name equals the package name. The
 * instance also holds a foreground flag and an overridable home activity class for other code to
 * set and read.
 */
package com.norvotix.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.norvotix.utils.SettingsStore;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.connection.DownloadUrlConnection;

import common.CrashSetup;
import common.MainProcessStartup;

import java.util.List;

import setup.AppSetupTask;

public class Application extends android.app.Application {
    public boolean inForeground;
    /**
     * When null, getHomeActivityClass falls back to MainActivity.
     */
    public Class homeActivityClass;

    public Class getHomeActivityClass() {
        return homeActivityClass == null ? MainActivity.class : homeActivityClass;
    }

    /**
     * Matches this process's pid against the running processes. It returns an empty string when
     * nothing matches, the manager is null or any exception is caught, including one thrown by
     * looping over a null list. An empty name never equals the package name, so main-process
     * startup is then skipped.
     */
    public String getCurrentProcessName() {
        String processName = "";
        try {
            ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

            if (manager != null) {
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.pid == android.os.Process.myPid()) {
                        processName = processInfo.processName;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return processName;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public void setHomeActivityClass(Class clazz) {
        // Dereferencing the argument makes a null class fail with NullPointerException before the
        // field changes.
        clazz.getName();
        this.homeActivityClass = clazz;
    }

    public void markBackground() {
        this.inForeground = false;
    }

    public void markForeground() {
        this.inForeground = true;
    }

    @Override
    public void onCreate() {
        Trace trace = FirebasePerformance.startTrace("Application");
        super.onCreate();

        try {
            // Errors from crash setup are swallowed, including VerifyError, which is an Error and
            // not an Exception, so startup goes on without it.
            CrashSetup.init(this, SettingsStore.getCrashEnabled(this));
        } catch (Exception e) {

        } catch (VerifyError ignored) {

        }

        // These three steps share one catch. If initializeApp throws, App Check and the setup task
        // are skipped and the failure is only recorded.
        try{
            FirebaseApp.initializeApp(this);
            FirebaseAppCheck.getInstance().installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance());
            new AppSetupTask().run(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Download setup failures are ignored silently. The OkDownload singleton is built with a
        // plain URL connection factory.
        try {
            FileDownloader.setup(this);
            OkDownload.setSingletonInstance(new OkDownload.Builder(this).connectionFactory(new DownloadUrlConnection.Factory()).build());
        }catch (Exception ignored){}

        String processName = getCurrentProcessName();
        // setDataDirectorySuffix exists from API 28. There a WebView data directory can't be
        // shared between processes, so each secondary process uses its own name as the suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }

        }

        if (getPackageName().equals(processName)) {
            new MainProcessStartup(this);
        }

        // The trace spans the whole of onCreate, including process-name lookup and main-process
        // startup.
        trace.stop();
    }
}
