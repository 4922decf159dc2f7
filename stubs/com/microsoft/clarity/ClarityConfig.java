/*
 * Stand-in for the Microsoft Clarity configuration (the Clarity SDK is not used here).
 */
package com.microsoft.clarity;

public class ClarityConfig {
    private final String projectId;

    public ClarityConfig(String projectId) {
        this.projectId = projectId;
    }
}
