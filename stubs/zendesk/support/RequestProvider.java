/*
 * Stand-in for the Zendesk support SDK's request provider (the SDK is not used here). With no
 * support service there are no tickets, so the device never has updated requests.
 */
package zendesk.support;

import com.zendesk.service.ZendeskCallback;

import java.util.Collections;

/**
 * getUpdatesForDevice calls back synchronously, before returning, unlike the network-backed SDK.
 */
public class RequestProvider {
    public void getUpdatesForDevice(ZendeskCallback<RequestUpdates> callback) {
        callback.onSuccess(new RequestUpdates(Collections.<String, Integer>emptyMap()));
    }

    public void markRequestAsRead(String requestId, int commentCount) {
    }
}
