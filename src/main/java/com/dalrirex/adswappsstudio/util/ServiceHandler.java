package com.dalrirex.adswappsstudio.util;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ServiceHandler {

    public final static int GET = 1;
    public final static int POST = 2;
    OkHttpClient client = new OkHttpClient();

    public ServiceHandler() {
    }

    /**
     * Only GET sends a request; any other method value returns null. params, if not null, are
     * added to the url as query parameters. execute() is synchronous, so this blocks the calling
     * thread until the whole body is read.
     */
    public String makeCallService(String url, int method, Map<String, String> params) throws IOException {

        String bodyResponse = null;

        if (method == GET) {
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl == null) {
                throw new IOException("Bad url " + url);
            }
            if (params != null) {
                HttpUrl.Builder builder = httpUrl.newBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    builder.addQueryParameter(param.getKey(), param.getValue());
                }
                httpUrl = builder.build();
            }
            Request request = new Request.Builder()
                    .url(httpUrl)
                    .build();
            Response response = client.newCall(request).execute();                  //Hacemos una llamada al servicio, y leemos su respuesta
            try {
                bodyResponse = response.body().string();                            //Recogemos el body que retorna el servicio
            } finally {
                response.close();
            }
        }
        return bodyResponse;
    }

    /**
     * Turns an IOException into a null result, so null can mean either a failed call or a non-GET
     * method.
     */
    public String makeServiceCall(String url, int method, Map<String, String> params) {
        String response = null;
        try {
            response = makeCallService(url, method, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }
}
