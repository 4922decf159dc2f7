/*
 * Stand-in for Microsoft Clarity session recording (the Clarity SDK is not used here): initialize
 * opens a local session (its id tells that Clarity was started), but nothing is recorded or sent,
 * so the session-started callback, which would carry the session's link, is never called.
 */
package com.microsoft.clarity;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Clarity {
    private static String sessionId;

    public static boolean initialize(Context context, ClarityConfig config) {
        sessionId = java.util.UUID.randomUUID().toString();
        return true;
    }

    /**
     * The id of the session started by initialize, null before.
     */
    public static String getCurrentSessionId() {
        return sessionId;
    }

    public static boolean setOnSessionStartedCallback(Function1<String, Unit> callback) {
        return false;
    }
}
