/*
 * Stand-in for the Google Play services task listener (Play services are not used here).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
