/*
 * Stand-in for an SDK singleton known only by its obfuscated name (oi.b_2), started behind a
 * feature switch. Nothing here uses the SDK, so starting it only records that it started.
 */
package oi;

public final class b_2 {
    private static final b_2 INSTANCE = new b_2();
    private boolean started;

    public static b_2 b() {
        return INSTANCE;
    }

    public void a() {
        started = true;
    }
}
