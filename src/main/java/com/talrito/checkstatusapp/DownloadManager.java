/*
 * Fetches one app's status over HTTP on a background thread, parses the JSON reply into a
 * StatusApp and hands it back to CheckStatusApp on the main thread. checkStatusApp builds the URL
 * from the status path plus the app id, doInBackground parses the reply, and onPostExecute
 * delivers the result. That result is null whenever the request or the expected reply structure
 * fails. Each call starts its own task.
 */
package com.talrito.checkstatusapp;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talrito.checkstatusapp.Util.ServiceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Downloads the status of an app from the server.
 *
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    /**
     * CHECK_STATUS_APP copies this value when each DownloadManager is built, so a later change
     * here only affects managers created afterwards.
     */
    public static String URL_SERVER_ROOT = "https://www.status-server.example/api/v1/";
    /**
     * Keys of the reply envelope: a Success flag and a Result object whose ItemCount must equal
     * the length of its Items array.
     */
    private String TAG_SUCESS = "Success";
    private String TAG_RESULT = "Result";
    private String TAG_TOTAL_ITEMS = "ItemCount";
    private String TAG_ITEMS = "Items";

    //========== CHECK STATUS APP

    private String CHECK_STATUS_APP = URL_SERVER_ROOT+"apps/status/";

    /**
     * Application context
     */
    private Context context;

    public DownloadManager(Context activity) {
        // Only the application context is kept, not the activity passed in.
        context = activity.getApplicationContext();
    }

    /**
     * Returns at once; the result arrives later through statusDownloaded.
     */
    public void checkStatusApp(final String idApp, final CheckStatusApp checkStatusApp){
        AsyncTask<String,Void,StatusApp> runner = new AsyncTask<String,Void,StatusApp>(){

            @Override
            protected StatusApp doInBackground(String... parametrs) {
                StatusApp statusApp = null;
                ServiceHandler sh = new ServiceHandler();
                String jsonStr = sh.makeServiceCall(CHECK_STATUS_APP + idApp, ServiceHandler.GET);
                // A null reply skips parsing and returns null.
                if(jsonStr != null){
                    try{
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        boolean sucess = jsonObj.getBoolean(TAG_SUCESS);
                        // Success false, a missing envelope key or a count mismatch all leave
                        // statusApp null.
                        if(sucess){
                            JSONObject resultObj = jsonObj.getJSONObject(TAG_RESULT);
                            int totalItems = resultObj.getInt(TAG_TOTAL_ITEMS);
                            JSONArray items = resultObj.getJSONArray(TAG_ITEMS);
                            if(totalItems == items.length()){
                                for(int i=0;i<items.length();i++){
                                    // A fresh StatusApp per item means only the last item's values
                                    // are returned; an empty Items array returns null.
                                    statusApp = new StatusApp(idApp);
                                    JSONObject item = items.getJSONObject(i);
                                    // Each field is read in its own try, so a missing or
                                    // non-numeric field keeps its StatusApp default while the
                                    // others still load.
                                    try{
                                        int locked = item.getInt("Locked");
                                        // Values other than 0 or 1 keep the default false;
                                        // Maintenance and Required below follow the same rule.
                                        if(locked == 0){
                                            statusApp.setLocked(false);
                                        }else if(locked == 1){
                                            statusApp.setLocked(true);
                                        }
                                    }catch(JSONException e){
                                        e.printStackTrace();
                                    }
                                    try{
                                        int maintenance = item.getInt("Maintenance");
                                        if(maintenance == 0){
                                            statusApp.setInMaintenance(false);
                                        }else if(maintenance == 1){
                                            statusApp.setInMaintenance(true);
                                        }
                                    }catch(JSONException e){
                                        e.printStackTrace();
                                    }
                                    try{
                                        // Example: Version 12 with Required 1, against an app
                                        // versionCode of 10, makes CheckStatusApp show the update
                                        // dialog.
                                        int version = item.getInt("Version");
                                        statusApp.setVersion(version);
                                    }catch(JSONException e){
                                        e.printStackTrace();
                                    }
                                    try{
                                        String dateVersion = item.getString("DateVersion");
                                        // Empty text or the literal text "null" leaves dateVersion
                                        // null.
                                        if(dateVersion != null && !dateVersion.equals("") && !dateVersion.equals("null")){
                                            statusApp.setDateVersion(dateVersion);
                                        }
                                    }catch(JSONException e){
                                        e.printStackTrace();
                                    }
                                    try{
                                        int required = item.getInt("Required");
                                        if(required == 0){
                                            statusApp.setRequired(false);
                                        }else if(required == 1){
                                            statusApp.setRequired(true);
                                        }
                                    }catch(JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }else{
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                return  statusApp;
            }

            @Override
            protected void onPostExecute(StatusApp status){
                // Runs on the main thread, so statusDownloaded can add dialog fragments; a null
                // status is passed on too and reaches the listener.
                if(checkStatusApp != null) {
                    checkStatusApp.statusDownloaded(status);
                }
            }

        };
        runner.execute();
    }


}
