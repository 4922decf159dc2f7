/*
 * Stand-in for the Zendesk support SDK's request updates (the SDK is not used here).
 */
package zendesk.support;

import java.util.Map;

public class RequestUpdates {
    private final Map<String, Integer> requestUpdates;

    public RequestUpdates(Map<String, Integer> requestUpdates) {
        this.requestUpdates = requestUpdates;
    }

    public boolean hasUpdatedRequests() {
        return !requestUpdates.isEmpty();
    }

    public Map<String, Integer> getRequestUpdates() {
        return requestUpdates;
    }
}
