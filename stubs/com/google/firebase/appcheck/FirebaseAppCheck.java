/*
 * Stand-in for Firebase App Check (the Firebase SDK is not used here): it keeps the installed
 * provider factory; with no backend nothing is ever attested.
 */
package com.google.firebase.appcheck;

import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;

public class FirebaseAppCheck {
    private static final FirebaseAppCheck INSTANCE = new FirebaseAppCheck();
    private PlayIntegrityAppCheckProviderFactory factory;

    /**
     * Needs no FirebaseApp here; Firebase requires the default app initialized.
     */
    public static FirebaseAppCheck getInstance() {
        return INSTANCE;
    }

    public void installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory factory) {
        this.factory = factory;
    }

    public PlayIntegrityAppCheckProviderFactory getProviderFactory() {
        return factory;
    }
}
