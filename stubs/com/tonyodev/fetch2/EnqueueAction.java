/*
 * Stand-in for fetch2's EnqueueAction (the download library is not served by Maven Central):
 * what a new download does when its file is already queued. Only the member the app calls.
 */
package com.tonyodev.fetch2;

public enum EnqueueAction {
    REPLACE_EXISTING(0);

    private final int value;

    EnqueueAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
