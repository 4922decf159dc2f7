/*
 * Stand-in for a Firebase Performance trace: measures the time between start and stop and writes
 * it to the device log under the tag "FirebasePerformance".
 */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

/**
 * A stop without start logs the time since boot, where Firebase ignores that stop.
 */
public class Trace {
    private final String name;
    private long startedAt;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        Log.i("FirebasePerformance", name + ": " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
    }
}
