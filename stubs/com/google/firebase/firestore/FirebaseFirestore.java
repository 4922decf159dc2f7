/*
 * Stand-in for Cloud Firestore (the Firebase SDK is not used here). There is no remote data:
 * every query answers an empty result and writes go nowhere.
 */
package com.google.firebase.firestore;

/**
 * collection takes any path, while Firestore rejects one that names a document.
 */
public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(path);
    }
}
