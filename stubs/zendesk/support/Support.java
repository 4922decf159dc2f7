/*
 * Stand-in for the Zendesk support SDK entry point (the SDK is not used here).
 */
package zendesk.support;

public enum Support {
    INSTANCE;

    private final ProviderStore providerStore = new ProviderStore();

    public ProviderStore provider() {
        return providerStore;
    }
}
