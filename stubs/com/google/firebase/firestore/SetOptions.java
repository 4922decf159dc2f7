/*
 * Stand-in for the Cloud Firestore write options (the Firebase SDK is not used here).
 */
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    public static SetOptions merge() {
        return MERGE;
    }
}
