/*
 * Stand-in for the Facebook SDK's AccessToken. There is no Facebook server here: the token
 * carries the profile that the sign-in screen returned (the result Intent's extras id,
 * first_name, last_name and email, see LoginManager), and GraphRequest.newMeRequest reads it
 * back from the token.
 */
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {

    private final String token;
    private final String userId;
    private final JSONObject profile;

    public AccessToken(String token, String userId, JSONObject profile) {
        this.token = token;
        this.userId = userId;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The profile the sign-in returned (not a member of the real SDK).
     */
    public JSONObject getProfile() {
        return profile;
    }
}
