/*
 * Stand-in for the Zendesk support SDK's error response (the SDK is not used here).
 */
package com.zendesk.service;

public interface ErrorResponse {
}
