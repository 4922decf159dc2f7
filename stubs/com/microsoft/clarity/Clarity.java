/*
 * Stand-in for Microsoft Clarity session recording (the Clarity SDK is not used here): no
 * session is recorded, so no session ever starts and the callback is never called.
 */
package com.microsoft.clarity;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Clarity {
    public static boolean initialize(Context context, ClarityConfig config) {
        return false;
    }

    public static boolean setOnSessionStartedCallback(Function1<String, Unit> callback) {
        return false;
    }
}
