package com.dalrirex.login.interfaces;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Receives the Google account after a successful Google sign in.
 */
public interface OnGoogleLoginListener {
    public void onLoginListener(GoogleSignInAccount account);
}
