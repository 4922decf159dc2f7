/*
 * Stand-in for the Zendesk support SDK's provider store (the SDK is not used here).
 */
package zendesk.support;

public class ProviderStore {
    private final RequestProvider requestProvider = new RequestProvider();

    public RequestProvider requestProvider() {
        return requestProvider;
    }
}
