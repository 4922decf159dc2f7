/*
 * Stand-in for a Firebase Authentication user (the Firebase SDK is not used here).
 */
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract boolean isAnonymous();
}
