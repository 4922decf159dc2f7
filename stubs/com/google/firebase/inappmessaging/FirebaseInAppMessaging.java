/*
 * Stand-in for Firebase In-App Messaging (the Firebase SDK is not used here): it only keeps the
 * suppression flag; no messages exist.
 */
package com.google.firebase.inappmessaging;

public class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();
    private boolean messagesSuppressed;

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    public void setMessagesSuppressed(Boolean suppressed) {
        messagesSuppressed = suppressed;
    }
}
