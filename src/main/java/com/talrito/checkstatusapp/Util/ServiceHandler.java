/*
 * Fetches a URL's body as text with OkHttp: makeServiceCall wraps makeCallService, which sends a
 * blocking GET only when method equals GET.
 */
package com.talrito.checkstatusapp.Util;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ServiceHandler {

    static String response = null;
    public final static int GET = 1;
    public final static int POST = 2;
    OkHttpClient client = new OkHttpClient();

    public ServiceHandler() {
    }

    /**
     * Blocks the calling thread until the response arrives; for POST or any other value no request
     * is sent and null is returned.
     */
    public String makeCallService(String url, int method) throws IOException {

        String bodyResponse = null;

        if (method == GET) {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = client.newCall(request).execute();                  //Hacemos una llamada al servicio, y leemos su respuesta

            // string() reads the whole body into memory and closes it.
            bodyResponse = response.body().string();                                //Recogemos el body que retorna el servicio
        }
        return bodyResponse;
    }


    public String makeServiceCall(String url, int method) {
        String response = null;
        // An IOException is printed and swallowed, so callers get null both on failure and for
        // non-GET methods.
        try {
            response = makeCallService(url, method);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }
}
