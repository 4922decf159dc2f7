/*
 * Stand-in for Firebase Performance Monitoring (the Firebase SDK is not used here): traces are
 * timed locally and reported to the device log.
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    public static Trace startTrace(String name) {
        Trace trace = new Trace(name);
        trace.start();
        return trace;
    }
}
