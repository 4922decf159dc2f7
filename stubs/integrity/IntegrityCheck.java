/*
 * Stand-in for Firebase App Check (the Firebase SDK is not used here): it keeps the installed
 * provider factory; with no backend nothing is ever attested.
 */
package integrity;

import integrityproviders.ProviderFactory;

public class IntegrityCheck {
    private static final IntegrityCheck INSTANCE = new IntegrityCheck();
    private ProviderFactory factory;

    public static IntegrityCheck getInstance() {
        return INSTANCE;
    }

    public void installProviderFactory(ProviderFactory factory) {
        this.factory = factory;
    }

    public ProviderFactory getProviderFactory() {
        return factory;
    }
}
