package com.dalrirex.login.interfaces;

/**
 * Receives the email and password typed in LoginEmailActivity, once both passed its checks.
 */
public interface OnLoginInsertListener {
    public void onLogedListener(String email, String pass);
}
