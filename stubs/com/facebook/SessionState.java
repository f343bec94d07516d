package com.facebook;

/**
 * Stand-in for the Facebook SDK's SessionState (sign-in service, not served here).
 */
public enum SessionState {
    /**
     * The SDK has more states, such as OPENING; this stub has only three.
     */
    CREATED,
    OPENED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
