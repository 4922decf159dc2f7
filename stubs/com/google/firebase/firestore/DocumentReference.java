/*
 * Stand-in for a Cloud Firestore document (the Firebase SDK is not used here): writes go nowhere.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

/**
 * set ignores both arguments and succeeds at once, where Firestore checks them and completes only
 * after writing.
 */
public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public CollectionReference collection(String id) {
        return new CollectionReference(path + "/" + id);
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        return Tasks.forResult(null);
    }
}
