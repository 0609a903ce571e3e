/*
 * Stand-in for the playback analytics SDK's player data (the SDK is not served by Maven Central).
 * Only the members the player calls.
 */
package com.mux.stats.sdk.core.model;

public class CustomerPlayerData {

    private String environmentKey;

    public void setEnvironmentKey(String environmentKey) {
        this.environmentKey = environmentKey;
    }
}
