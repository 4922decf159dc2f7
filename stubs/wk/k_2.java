/*
 * Stand-in for an SDK singleton known only by its obfuscated name (wk.k_2); it takes the user's
 * premium flag (false from the splash screen). Nothing here uses the SDK, so it only keeps the flag.
 */
package wk;

public final class k_2 {
    private static final k_2 INSTANCE = new k_2();
    private Boolean value;

    public static k_2 e() {
        return INSTANCE;
    }

    public void h(Boolean value) {
        this.value = value;
    }
}
