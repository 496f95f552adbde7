/*
 * Stand-in for the Facebook SDK's LoginManager: getInstance, logInWithReadPermissions,
 * registerCallback and logOut.
 *
 * Where the profile comes from on a run: logInWithReadPermissions starts the sign-in "screen" as
 * startActivityForResult(new Intent(ACTION_SIGN_IN), REQUEST_CODE_LOGIN) on the given activity
 * (no such screen exists; Robolectric records the intent). That screen would return an Intent:
 * the host forwards its onActivityResult to the CallbackManager, and this class reads the profile
 * from the result Intent's extras "id", "first_name", "last_name" and "email". RESULT_OK with an
 * "id" gives onSuccess (the profile travels in the AccessToken, which GraphRequest.newMeRequest
 * reads), RESULT_CANCELED gives onCancel, anything else onError. A test delivers the result with
 * shadowOf(activity).receiveResult(startedIntent, Activity.RESULT_OK, resultIntent).
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    public static final String ACTION_SIGN_IN = "com.facebook.login.SIGN_IN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final int REQUEST_CODE_LOGIN = 64206;

    private static final String[] PROFILE_FIELDS = {"id", "first_name", "last_name", "email"};

    private static LoginManager instance;

    private Set<String> permissions = new HashSet<>();
    private AccessToken currentAccessToken;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.permissions = permissions != null ? new HashSet<>(permissions) : new HashSet<String>();
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_PERMISSIONS, this.permissions.toArray(new String[0]));
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, use CallbackManager.Factory.create()");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE_LOGIN, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return onSignInResult(resultCode, data, callback);
            }
        });
    }

    public void logOut() {
        currentAccessToken = null;
    }

    private boolean onSignInResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String id = data != null ? data.getStringExtra("id") : null;
        if (resultCode != Activity.RESULT_OK || id == null) {
            callback.onError(new FacebookException("Facebook sign in returned no profile"));
            return true;
        }
        JSONObject profile = new JSONObject();
        try {
            for (String field : PROFILE_FIELDS) {
                String value = data.getStringExtra(field);
                // The email is only there when the "email" permission was asked for and granted
                if (value != null && (!"email".equals(field) || permissions.contains("email"))) {
                    profile.put(field, value);
                }
            }
        } catch (JSONException e) {
            callback.onError(new FacebookException(e.getMessage()));
            return true;
        }
        currentAccessToken = new AccessToken("token-" + id, id, profile);
        callback.onSuccess(new LoginResult(currentAccessToken, new HashSet<>(permissions)));
        return true;
    }
}
