package com.dalrirex.lockapporactivity.interfaces;

/**
 * Interface to receive the event when the configured activity has been closed
 */

public interface OnActivityConfiguredClosedListener {
    /**
     * Called with no arguments once the configured activity has been closed.
     */
    public void onActivityClosed();
}
