package com.dalrirex.lockapporactivity.interfaces;

/**
 * Interface to receive event when a password has been typed
 */

public interface OnPasswordEnteredListener {
    /**
     * validPass is a boxed Boolean, so implementations must allow for null.
     */
    public void onPasswordEntered(Boolean validPass);
}
