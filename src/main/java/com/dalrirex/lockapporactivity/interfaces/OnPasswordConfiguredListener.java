package com.dalrirex.lockapporactivity.interfaces;

/**
 * Interface to get when the password has been configured correctly
 */

public interface OnPasswordConfiguredListener {
    /**
     * Carries no data; it fires only after configuration has succeeded.
     */
    public void onPasswordConfigured();
}
