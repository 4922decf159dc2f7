/*
 * Stand-in for Firebase Authentication (the Firebase SDK is not used here): nobody is signed in.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Firebase would return the signed-in user.
     */
    public FirebaseUser getCurrentUser() {
        return null;
    }
}
