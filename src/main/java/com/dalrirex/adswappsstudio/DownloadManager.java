/*
 * Fetches an ad list as JSON on a background thread, stores each ad in the local ad table and
 * hands the list, with a display duration and percentage, back to an AdViewWapps on the main
 * thread. getMyAds builds an AsyncTask: doInBackground makes a GET call through ServiceHandler,
 * parses the reply into ObjectAds, replaces the DBAds rows and returns the list, and onPostExecute
 * passes it on. The duration and percentage start from Consts defaults and change only when the
 * reply carries them. The view gets null when the call fails, Success is zero or the outer JSON
 * cannot be read.
 */
package com.dalrirex.adswappsstudio;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalrirex.adswappsstudio.ddbb.DBAds;
import com.dalrirex.adswappsstudio.objects.ObjectAds;
import com.dalrirex.adswappsstudio.util.Consts;
import com.dalrirex.adswappsstudio.util.ServiceHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager {

    private final static String TAG = "DownloadManager";
    /**
     * Top-level key whose integer value 0 marks a refused request.
     */
    private String TAG_SUCESS = "Success";
    private String TAG_RESULT = "Result";
    private String TAG_TOTAL_ITEMS = "ItemsCount";
    private String TAG_ITEMS = "Items";
    /**
     * Holds the application context rather than the caller's, so a pending download keeps no
     * reference to the passed activity.
     */
    private Context context;

    public DownloadManager(Context activity) {
        this.context = activity.getApplicationContext();
    }

    /**
     * Downloads the ad list from URL in the background, replaces the stored ads with it and
     * reports it to adView.
     */
    public void getMyAds(final String URL, final AdViewWapps adView){
        // doInBackground runs off the main thread; onPostExecute receives its return value on the
        // main thread.
        AsyncTask<String, Void, ArrayList<ObjectAds>> task = new AsyncTask<String, Void, ArrayList<ObjectAds>>() {

            // Start at the Consts defaults. doInBackground may overwrite them from the reply, and
            // onPostExecute reads them afterwards, so both fields belong to this one task
            // instance.
            int durationAds = Consts.MILISECONS_DURATION_AD_WAPPS;
            int percentShowAdsDalriRex = Consts.PERCENT_SHOW_ADS_WAPPS;

            @Override
            protected ArrayList<ObjectAds> doInBackground(String... params) {
                DBAds dbAds = new DBAds(context);
                ArrayList<ObjectAds> arrayAds = new ArrayList<>();
                ServiceHandler serviceHandler = new ServiceHandler();
                // A GET with no parameters. A null reply skips all parsing and yields a null
                // result.
                String jsonStr = serviceHandler.makeServiceCall(URL, ServiceHandler.GET, null);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        int success = jsonObj.getInt(TAG_SUCESS);
                        // A Success of 0 returns null before the stored ads are touched.
                        if(success==0){
                            return null;
                        }

                        JSONObject jsonResult = jsonObj.getJSONObject(TAG_RESULT);
                        // This key is required: if it is missing, the JSONException is caught
                        // below and the result is null, unlike the two optional settings that
                        // follow.
                        int itemsCount = jsonResult.getInt("ItemCount");

                        // Each setting is read in its own try, so one absent key leaves only that
                        // value at its default.
                        try {
                            percentShowAdsDalriRex = jsonResult.getInt("PercentShowAdsInMobilesByCategory");
                        } catch (JSONException e) {
                            Log.e(TAG, "error al obtener el porcentaje " + e);
                        }
                        try {
                            durationAds = jsonResult.getInt("DurationAdsInMobilesByCategory");
                        } catch (JSONException e) {
                            Log.e(TAG, "error al obtener la duracion " + e);
                        }

                        JSONArray jsonItems = jsonResult.getJSONArray(TAG_ITEMS);
                        // Stored ads are replaced only once the server has sent its list, so a
                        // failed call, a zero Success flag or bad JSON keeps the old set.
                        dbAds.deleteAllAds();
                        // Ads are kept only when the declared count matches the array. With
                        // ItemCount 3 and three items, three ads are stored and returned. With
                        // ItemCount 3 and two items, the table has already been emptied, so it
                        // stays empty and an empty list is returned.
                        if(itemsCount==jsonItems.length()) {
                            for (int i = 0; i < jsonItems.length(); i++) {
                                ObjectAds oDownload = new ObjectAds();
                                JSONObject item = jsonItems.getJSONObject(i);

                                // Each field is read in its own try, so a missing key skips just
                                // that field. String values that are empty or the literal text
                                // null are not set, leaving the ObjectAds default.
                                try {
                                    String id = item.getString("ID");
                                    if(id!=null && !id.equals("") && !id.equals("null")) {
                                        oDownload.setIdAdd(id);
                                    }
                                } catch (JSONException exception) {
                                    exception.printStackTrace();
                                }
                                try {
                                    String name = item.getString("Name");
                                    if(name!=null && !name.equals("") && !name.equals("null")) {
                                        oDownload.setName(name);
                                    }
                                } catch (JSONException exception) {
                                    exception.printStackTrace();
                                }
                                try {
                                    String imageUrl = item.getString("Image");
                                    if(imageUrl!=null && !imageUrl.equals("") && !imageUrl.equals("null")) {
                                        oDownload.setImage(imageUrl);
                                    }
                                } catch (JSONException exception) {
                                    exception.printStackTrace();
                                }
                                try {
                                    String datePublish = item.getString("DatePublish");
                                    if(datePublish!=null && !datePublish.equals("") && !datePublish.equals("null")) {
                                        oDownload.setDatePublish(datePublish);
                                    }
                                } catch (JSONException exception) {
                                    exception.printStackTrace();
                                }
                                try {
                                    String dateExpire = item.getString("DateExpire");
                                    if(dateExpire!=null && !dateExpire.equals("") && !dateExpire.equals("null")) {
                                        oDownload.setDateExpire(dateExpire);
                                    }
                                } catch (JSONException exception) {
                                    exception.printStackTrace();
                                }
                                try {
                                    String countries = item.getString("Countries");
                                    if(countries!=null && !countries.equals("") && !countries.equals("null")) {
                                        oDownload.setCountries(countries);
                                    }
                                } catch (JSONException exception) {
                                    exception.printStackTrace();
                                }
                                try {
                                    String hours = item.getString("HoursRange");
                                    if(hours!=null && !hours.equals("") && !hours.equals("null")) {
                                        oDownload.setHoursAvaibles(hours);
                                    }
                                } catch (JSONException exception) {
                                    exception.printStackTrace();
                                }
                                try {
                                    // The per-ad percentage has no such filter; only a missing or
                                    // non-numeric value skips it.
                                    int percentShowAd = item.getInt("PercentShowAd");
                                    oDownload.setPercentShowAd(percentShowAd);
                                } catch (JSONException e) {
                                    Log.e(TAG, "error al obtener el porcentaje " + e);
                                }
                                try {
                                    String url = item.getString("AdsLink");
                                    if(url!=null && !url.equals("") && !url.equals("null")) {
                                        oDownload.setUrl(url);
                                    }
                                } catch (JSONException exception) {
                                    exception.printStackTrace();
                                }
                                // Each ad is written to the table and added to the returned list
                                // in the server's order.
                                dbAds.insertAd(oDownload);
                                arrayAds.add(oDownload);
                            }
                        }
                        return arrayAds;
                    } catch (JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }

                // Reached after a null reply or a JSONException outside the per-field blocks.
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<ObjectAds> result) {
                // The result may be null or empty, and the view receives it unchanged together
                // with the final duration and percentage.
                if (adView!=null) {
                    adView.adsDownloaded(result,durationAds,percentShowAdsDalriRex);
                }
            }

        };
        // Starts the task with no arguments. doInBackground ignores params and takes URL and
        // adView from the enclosing method's final parameters.
        task.execute();

    }

}
