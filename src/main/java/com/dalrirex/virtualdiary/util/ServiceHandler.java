package com.dalrirex.virtualdiary.util;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Synchronous calls to the server. Callers run it from a background thread (AsyncTask) and read
 * the answer as text.
 */
public class ServiceHandler {

    private final String TAG = "ServiceHandler";
    public final static int GET = 1;
    public final static int POST = 2;
    OkHttpClient client = new OkHttpClient();

    public ServiceHandler() {
    }

    /**
     * Makes the call and returns the body of the answer. Any failure (no server, a bad url, an
     * unknown method or a POST without body) gives null, so callers check one value only.
     * @param url Full url of the service, access token included
     * @param method GET (1) or POST (2)
     * @param body Form sent with a POST; ignored for a GET
     * @return Body of the answer, or null
     */
    public String makeServiceCall(String url, int method, RequestBody body) {
        String bodyResponse = null;
        try {
            Request request = null;
            if (method == GET) {
                request = new Request.Builder()
                        .url(url)
                        .build();
            } else if (method == POST && body != null) {
                request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
            }

            if (request != null) {
                Response response = client.newCall(request).execute();       //Call the service and read its answer
                try {
                    bodyResponse = response.body().string();                   //Body returned by the service
                } finally {
                    response.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bodyResponse = null;
        }
        return bodyResponse;
    }
}
