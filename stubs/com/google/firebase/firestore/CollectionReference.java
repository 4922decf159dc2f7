/*
 * Stand-in for a Cloud Firestore collection (the Firebase SDK is not used here).
 */
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(path + "/" + id);
    }
}
