package com.dalrirex.virtualdiary.ApiOauth;

import android.os.AsyncTask;
import android.util.Log;

import com.dalrirex.virtualdiary.DownloadManager;
import com.dalrirex.virtualdiary.objects.ObjectUser;
import com.dalrirex.virtualdiary.util.ServiceHandler;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the access token of a user (oauth/token with the email and the stored
 * password hash). The calls that change the user's data (user/postedit) need it.
 */
public class ApiOauth {

    private static final String TAG = "ApiOauth";

    /**
     * Built from the server root at construction, like DownloadManager's urls.
     */
    private String URL_ACCESS_TOKEN = DownloadManager.URL_SERVER_ROOT + "oauth/token";

    public interface OnAccessToken {
        /**
         * @param access_token the token, or null when the server gave none (no server, wrong
         *                     password hash, unknown user)
         */
        void onAccessTokenDownloaded(String access_token);
    }

    /**
     * Downloads the access token of the user in the background and hands it back on the main
     * thread.
     *
     * @param user     user with its email and password hash (as stored in Realm)
     * @param listener receives the token or null
     */
    public void getAccessToken(final ObjectUser user, final OnAccessToken listener) {
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                // A null email or password cannot go in a form part, and the server would refuse it
                if (user == null || user.getEmail() == null || user.getPass() == null) {
                    return null;
                }
                ServiceHandler sh = new ServiceHandler();

                RequestBody formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("username", user.getEmail())
                        .addFormDataPart("password", user.getPass())
                        .build();

                String jsonStr = sh.makeServiceCall(URL_ACCESS_TOKEN, ServiceHandler.POST, formBody);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        String token = jsonObj.optString("access_token", null);
                        if (token != null && !"".equals(token.trim()) && !"null".equals(token)) {
                            return token;
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Error JSON Exception " + e.toString());
                    }
                } else {
                    Log.e(TAG, "Couldn't get any data from the url");
                }
                return null;
            }

            @Override
            protected void onPostExecute(String token) {
                if (listener != null) {
                    listener.onAccessTokenDownloaded(token);
                }
            }
        };
        task.execute();
    }
}
