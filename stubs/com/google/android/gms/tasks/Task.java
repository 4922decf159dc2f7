/*
 * Stand-in for the Google Play services task (Play services are not used here). The stand-ins
 * only hand out tasks that are already complete, so a success listener runs at once.
 */
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;

    Task(T result) {
        this.result = result;
    }

    /**
     * Caller's thread here, not the main thread Play services uses.
     */
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }
}
