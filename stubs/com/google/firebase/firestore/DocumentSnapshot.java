/*
 * Stand-in for a Cloud Firestore document snapshot (the Firebase SDK is not used here).
 */
package com.google.firebase.firestore;

import java.util.Map;

public abstract class DocumentSnapshot {
    public abstract String getId();

    public abstract Map<String, Object> getData();
}
