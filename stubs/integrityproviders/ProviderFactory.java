/*
 * Stand-in for App Check's Play Integrity provider factory (not served here): a singleton marker.
 */
package integrityproviders;

public class ProviderFactory {
    private static final ProviderFactory INSTANCE = new ProviderFactory();

    public static ProviderFactory getInstance() {
        return INSTANCE;
    }
}
