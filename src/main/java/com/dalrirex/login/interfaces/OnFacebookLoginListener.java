package com.dalrirex.login.interfaces;

import org.json.JSONObject;

/**
 * Receives the Facebook profile (id, first_name, last_name, email) after a Facebook login.
 */
public interface OnFacebookLoginListener {
    public void onLoginListener(JSONObject object);
}
