/*
 * Stand-in for the Google Play services task factory (Play services are not used here).
 */
package com.google.android.gms.tasks;

public final class Tasks {
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result);
    }
}
