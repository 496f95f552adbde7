package com.dalrirex.lockapporactivity.interfaces;

/**
 * Interface used in case you want to disable the lock app but not uninstall it
 * and want to null all app configuration
 */

public interface OnDisabledLockAppListener {
    /**
     * Carries no data; it only signals that the lock was switched off.
     */
    public void onLockAppDisabled();
}
