package com.dalrirex.login.interfaces;

/**
 * Receives the email typed in the forgot password dialog, once it is a valid email.
 */
public interface OnForgotPassListener {
    public void onEmailIntroducedListener(String email);
}
