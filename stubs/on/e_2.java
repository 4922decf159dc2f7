/*
 * Stand-in for an SDK entry point known only by its obfuscated name (on.e_2) that receives the
 * user's languages on the first launch. Nothing here uses the SDK, so it only keeps the last value.
 */
package on;

public final class e_2 {
    private static g_2 current;

    public static void a(g_2 value) {
        current = value;
    }
}
