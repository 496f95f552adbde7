/*
 * Stand-in for the Facebook SDK's GraphRequest: only newMeRequest, setParameters and
 * executeAsync. There is no Graph server: the "me" answer is the profile the sign-in returned,
 * kept in the AccessToken (the result Intent's extras, see LoginManager), limited to the fields
 * named in the "fields" parameter when one is set. executeAsync answers on the main thread, as
 * the SDK does.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public void executeAsync() {
        final JSONObject object = buildMe();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(object, new GraphResponse(object));
                }
            }
        });
    }

    private JSONObject buildMe() {
        JSONObject profile = accessToken != null ? accessToken.getProfile() : null;
        if (profile == null) {
            return null;
        }
        JSONObject me = new JSONObject();
        String fields = parameters.getString("fields");
        try {
            if (fields == null) {
                Iterator<String> keys = profile.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    me.put(key, profile.get(key));
                }
            } else {
                for (String field : fields.split(",")) {
                    String key = field.trim();
                    if (profile.has(key)) {
                        me.put(key, profile.get(key));
                    }
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return me;
    }
}
