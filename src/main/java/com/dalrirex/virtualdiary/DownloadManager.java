/*
 * Wraps every call to the diary backend in its own anonymous AsyncTask. In each task,
 * doInBackground builds a multipart form or a URL path, sends it through a new ServiceHandler and
 * reads the JSON reply, where the integer under "Success" picks the outcome. onPostExecute then
 * hands the result, on the main thread, to a LoginActivity, MainActivity or ShowNoteActivity, or
 * to a listener interface. Endpoint URLs are built per instance from the static root, and most of
 * them end with the shared access-token query string. Results reach callers only through these
 * callbacks, and the one call chain is checkLoginUser starting resendEmailActivation when the
 * account is inactive.
 */
package com.dalrirex.virtualdiary;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.dalrirex.virtualdiary.interfaces.OnCheckNumberOfDevicesListener;
import com.dalrirex.virtualdiary.interfaces.OnCheckPremiumUserListener;
import com.dalrirex.virtualdiary.interfaces.OnDataUserUpdatedListener;
import com.dalrirex.virtualdiary.interfaces.OnDevicesDeleteListener;
import com.dalrirex.virtualdiary.interfaces.OnInsertNewDeviceListener;
import com.dalrirex.virtualdiary.interfaces.OnInsertNewSubscriptionListener;
import com.dalrirex.virtualdiary.interfaces.OnIsPremiumUserListener;
import com.dalrirex.virtualdiary.interfaces.OnUpdateTypeUserListener;
import com.dalrirex.virtualdiary.objects.ObjectCheckDevices;
import com.dalrirex.virtualdiary.objects.ObjectDevice;
import com.dalrirex.virtualdiary.objects.ObjectNotes;
import com.dalrirex.virtualdiary.objects.ObjectUser;
import com.dalrirex.virtualdiary.util.Consts;
import com.dalrirex.virtualdiary.util.ServiceHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request state: the only instance fields are URL and key strings fixed at
 * construction and one Context. Each public method creates its own task and ServiceHandler, so one
 * instance can be reused for many requests.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    /**
     * Public, static and not final, while every instance URL field below copies it when the object
     * is built. Changing it later therefore affects only DownloadManager instances created after
     * the change.
     */
    public static String URL_SERVER_ROOT = "https://notes-backend.example/api/v1/";

    /**
     * URLs that end in "/" (getnotes/, gettotalofdevices/, me/) get an id appended as a path
     * segment before the token query string. The others are used as they are, or get a language
     * segment.
     */
    private String URL_LOGIN_FB_GOOGLE = URL_SERVER_ROOT + "user/socialaccount";
    private String URL_CHECK_EMAIL = URL_SERVER_ROOT + "user/checkfield";
    private String URL_FORGOT_PASS = URL_SERVER_ROOT + "user/changepassw";
    private String URL_CREATE_ACCOUNT = URL_SERVER_ROOT + "user/createaccount";
    private String URL_CHECK_LOGIN_USER = URL_SERVER_ROOT + "user/login";
    private String URL_RESEND_EMAIL_ACTIVATION = URL_SERVER_ROOT + "user/sendactivation";
    private String URL_GET_MY_NOTES = URL_SERVER_ROOT + "user/getnotes/";
    private String URL_NEW_NOTE = URL_SERVER_ROOT + "user/newnote";
    private String URL_UPDATE_HIGHLIGHTED = URL_SERVER_ROOT + "user/updatenote/highlighted";
    private String URL_DELETE_NOTE = URL_SERVER_ROOT + "user/deletenotes";
    private String URL_CHECK_DEVICES = URL_SERVER_ROOT + "user/gettotalofdevices/";
    private String URL_NEW_DEVICE = URL_SERVER_ROOT + "user/newdevice";
    private String URL_DELETE_DEVICES = URL_SERVER_ROOT + "user/deletedevices";
    private String URL_UPDATE_TYPE_USER = URL_SERVER_ROOT + "user/updatetypeuser";
    private String URL_NEW_SUBSCRIPTION = URL_SERVER_ROOT + "user/subscriptions/new";
    private String URL_CHECK_SUBSCRIPTION = URL_SERVER_ROOT + "user/subscriptions/check";
    private String URL_NEW_DATE_SUBSCRIPTION = URL_SERVER_ROOT + "user/subscriptions/newDate";
    private String URL_IS_PREMIUM_USER = URL_SERVER_ROOT + "user/ispremium";
    private String URL_GET_ME_DATA = URL_SERVER_ROOT + "user/me/";
    private String URL_GET_ME_DATA_TOKEN = URL_SERVER_ROOT + "user/me";
    private String URL_UPDATE_USER = URL_SERVER_ROOT + "user/postedit";

    /**
     * Starts with "?", so it must always be the last piece of a URL; ids and language segments are
     * inserted before it. getDataMeUser with a token, updateDataUser and updatePassUser build
     * their own "?access_token=" query from a caller-supplied token instead.
     */
    private String ACCESS_TOKEN = "?access_token=YOUR_ACCESS_TOKEN";

    /**
     * Key of the integer status in every enveloped reply. Methods read it differently: most treat
     * only 1 as success, createAccount treats only 0 as failure, and checkLoginUser also reads -1
     * as an inactive account.
     */
    private String TAG_SUCESS = "Success";
    /**
     * Key of the object that holds the payload when the status reports success. It is read only
     * after the status check, so a failure reply may leave it out.
     */
    private String TAG_RESULT = "Result";
    private String TAG_TOTAL_ITEMS = "ItemsCount";
    /**
     * Key of the array inside Result that getMyNotes and the id-based getDataMeUser compare
     * against the separate "ItemCount" integer before reading any entry.
     */
    private String TAG_ITEMS = "Items";

    /**
     * Application context, used only to resolve error strings in onPostExecute and to pick note
     * colors in getMyNotes.
     */
    private Context context;

    /**
     * Stores the application context and not the argument itself, so this field never points at
     * the activity. The argument must be non-null, because getApplicationContext is called on it
     * at once.
     */
    public DownloadManager(Context activity) {
        context = activity.getApplicationContext();
    }

    /**
     * Returns true for null, for text that is empty after trimming, and for the literal text null
     * after trimming. For example, "  null " trims to "null" and gives true, while "0" gives
     * false. Android's org.json getString returns a JSON null as the text null, so this check
     * keeps server nulls from overwriting fields that are already set.
     */
    public boolean isStringNullOrEmpty(String string) {
        return string == null || "".equals(string.trim()) || " ".equals(string.trim()) || "null".equals(string.trim());
    }

    /**
     * Signs in with a social account. It posts the account id, email, name and device country. On
     * status 1 it copies the returned profile into the same objectUser instance it was given and
     * passes that instance to loginFacebookGoogleCompleted. Any other status, no reply or a parse
     * error passes null.
     */
    public void loginWithFacebookGoogle(final ObjectUser objectUser, final LoginActivity activity) {
        AsyncTask<String, Void, ObjectUser> task = new AsyncTask<String, Void, ObjectUser>() {
            @Override
            protected ObjectUser doInBackground(String... strings) {
                // Stays null unless the reply has status 1 and a Result object. The callback
                // relies on null to mean the login failed.
                ObjectUser user = null;
                ServiceHandler sh = new ServiceHandler();

                // getDisplayCountry with Locale.ENGLISH names the country in English whatever the
                // UI language is. A device locale of es_ES gives "Spain". A locale with no country
                // gives an empty string.
                String country = Locale.getDefault().getDisplayCountry(Locale.ENGLISH);

                RequestBody formBody;
                formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("fb_uid", objectUser.getIdFBOrGoogle())
                        .addFormDataPart("email", objectUser.getEmail())
                        .addFormDataPart("Name", objectUser.getNameLastName())
                        .addFormDataPart("Form_Country", country)
                        .build();


                String jsonStr = sh.makeServiceCall(URL_LOGIN_FB_GOOGLE + ACCESS_TOKEN, 2, formBody);
                // The response carries the user's credentials, so only its presence is logged
                Log.e("Response: FB Google", "> " + (jsonStr != null));

                if (jsonStr != null) {
                    // Removes every occurrence of the submitted email from the raw reply text
                    // before parsing. The parsed objects therefore never carry the email, and user
                    // keeps whatever email objectUser already had.
                    jsonStr = jsonStr.replace(objectUser.getEmail(), "");
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        // Only the exact value 1 counts as success here. Any other status skips
                        // the block, and null is returned.
                        if (jsonObj.getInt(TAG_SUCESS) == 1) {
                            // Result is fetched before user is assigned. If Result is missing, the
                            // JSONException jumps to the outer catch while user is still null, so
                            // the callback sees a failed login and not a half-filled user.
                            JSONObject jsonObject = jsonObj.getJSONObject(TAG_RESULT);
                            // The result is the caller's own object, filled in place. Callers that
                            // keep objectUser see the server values even before the callback runs.
                            user = objectUser;
                            // Each field has its own try, so a missing or mistyped key skips only
                            // that field and leaves the value already in objectUser. The fields
                            // that follow are still read.
                            try {
                                String value = jsonObject.getString("ID");
                                if (!isStringNullOrEmpty(value)) {
                                    user.setIduser(value);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                String value = jsonObject.getString("UserName");
                                if (!isStringNullOrEmpty(value)) {
                                    user.setUserName(value);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                String value = jsonObject.getString("Name");
                                if (!isStringNullOrEmpty(value)) {
                                    user.setNameLastName(value);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                String value = jsonObject.getString("Street");
                                if (!isStringNullOrEmpty(value)) {
                                    user.setStreet(value);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                String value = jsonObject.getString("ZipCode");
                                if (!isStringNullOrEmpty(value)) {
                                    user.setZipCode(value);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                String value = jsonObject.getString("City");
                                if (!isStringNullOrEmpty(value)) {
                                    user.setCity(value);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                String value = jsonObject.getString("Telephone");
                                if (!isStringNullOrEmpty(value)) {
                                    user.setPhone(value);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // The password field is taken from the reply as it is, and only
                                // when non-empty. A reply without PassW keeps the password the
                                // caller set.
                                String value = jsonObject.getString("PassW");
                                if (!isStringNullOrEmpty(value)) {
                                    user.setPass(value);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // The role is applied only when positive. A Rol of 0 or less, or a
                                // missing Rol, leaves the type already stored in objectUser.
                                int value = jsonObject.getInt("Rol");
                                if (value > 0) {
                                    user.setTypeUser(value);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (final JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                return user;
            }

            @Override
            protected void onPostExecute(ObjectUser userLogged) {
                if (activity != null) {
                    activity.loginFacebookGoogleCompleted(userLogged);
                }
            }
        };
        task.execute();
    }

    /**
     * Asks the backend whether the email is already taken by posting a fixed id "1", the field
     * name "email" and the email as the value. type is not sent; it is passed back unchanged to
     * isEmailRegisteredYet so the activity knows which flow asked.
     */
    public void checkIfEmailIsRegistered(final ObjectUser objectUser, final LoginActivity activity, final int type) {
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                // Starts as true, meaning taken, and becomes false only on status 1. No reply,
                // unparsable JSON or any other status is therefore reported as an already
                // registered email.
                Boolean duplicateValue = true;
                ServiceHandler sh = new ServiceHandler();

                RequestBody formBody;
                formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("id", "1")
                        .addFormDataPart("field", "email")
                        .addFormDataPart("value", objectUser.getEmail())
                        .build();

                String jsonStr = sh.makeServiceCall(URL_CHECK_EMAIL + ACCESS_TOKEN, ServiceHandler.POST, formBody);

                if (jsonStr != null) {
                    // Removes the email from the reply before parsing, as in
                    // loginWithFacebookGoogle. Only the status integer is read afterwards.
                    jsonStr = jsonStr.replace(objectUser.getEmail(), "");
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        if (jsonObj.getInt(TAG_SUCESS) == 1) {
                            duplicateValue = false;
                        }
                    } catch (final JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                return duplicateValue;
            }

            @Override
            protected void onPostExecute(Boolean duplicateValue) {
                if (activity != null) {
                    activity.isEmailRegisteredYet(duplicateValue, objectUser, type);
                }
            }
        };
        task.execute();
    }

    /**
     * Requests a password-reset email. The callback gets the raw status integer, or -1 when there
     * was no reply or the JSON could not be read.
     */
    public void sendEmailForgotPass(final String email, final LoginActivity activity) {
        AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();

                RequestBody formBody;
                formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("email", email)
                        .build();

                // A non-null language becomes an extra path segment placed before the token. With
                // "es", the URL is the changepassw URL, then "/es", then the token query. With
                // null, the base URL is kept.
                String language = Consts.getLanguageDevice();
                String url = URL_FORGOT_PASS + ACCESS_TOKEN;
                if (language != null) {
                    url = URL_FORGOT_PASS + "/" + language + ACCESS_TOKEN;
                }
                String jsonStr = sh.makeServiceCall(url, ServiceHandler.POST, formBody);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        // Returns whatever integer the server sent, so values other than 0 and 1
                        // reach sendedEmailForgotPass unchanged. A missing Success key falls
                        // through to -1.
                        return jsonObj.getInt(TAG_SUCESS);
                    } catch (final JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                return -1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (activity != null) {
                    activity.sendedEmailForgotPass(result);
                }
            }
        };
        task.execute();
    }

    /**
     * Registers a new account. It reports accountCreated with the same objectUser it was given,
     * not with server data, or shows the generic unknown-error text on any failure.
     */
    public void createAccount(final ObjectUser objectUser, final LoginActivity activity) {
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();

                String country = Locale.getDefault().getDisplayCountry(Locale.ENGLISH);

                RequestBody formBody;

                // Social-login accounts are posted without the telephone and password parts.
                // Regular sign-ups send all five fields.
                if (objectUser.isLoginFacebookGoogle()) {
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("Form_Name", objectUser.getNameLastName())
                            .addFormDataPart("Form_Email", objectUser.getEmail())
                            .addFormDataPart("Form_Country", country)
                            .build();
                } else {
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("Form_Name", objectUser.getNameLastName())
                            .addFormDataPart("Form_Telephone", objectUser.getPhone())
                            .addFormDataPart("Form_Email", objectUser.getEmail())
                            .addFormDataPart("Form_PassW", objectUser.getPass())
                            .addFormDataPart("Form_Country", country)
                            .build();
                }

                // Same language handling as sendEmailForgotPass: a non-null language adds "/" plus
                // the language before the token.
                String language = Consts.getLanguageDevice();
                String url = URL_CREATE_ACCOUNT + ACCESS_TOKEN;
                if (language != null) {
                    url = URL_CREATE_ACCOUNT + "/" + language + ACCESS_TOKEN;
                }
                String jsonStr = sh.makeServiceCall(url, ServiceHandler.POST, formBody);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        // Only status 0 counts as failure. Any other integer, including -1, is
                        // treated as a created account.
                        if (jsonObj.getInt(TAG_SUCESS) == 0) {
                            return false;
                        } else {
                            return true;
                        }

                    } catch (final JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                // Reached on no reply or a parse error. The callback then shows the unknown-error
                // message.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean accountCreated) {
                if (activity != null) {
                    if (accountCreated) {
                        activity.accountCreated(objectUser);
                    } else {
                        // context is the application context kept by the constructor, so the
                        // string resolves even though the activity reference is only checked for
                        // null.
                        activity.setTextError(context.getString(R.string.error_unknown));
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Logs in with email and password. Two task fields carry extra outcome flags from the
     * background thread to onPostExecute. AsyncTask makes writes done in doInBackground visible in
     * onPostExecute, so plain fields are enough here.
     */
    public void checkLoginUser(final ObjectUser objectUser, final LoginActivity activity) {
        AsyncTask<String, Void, ObjectUser> task = new AsyncTask<String, Void, ObjectUser>() {

            // Set to false only when the server answers with status -1. It selects the
            // inactive-account message and the resend of the activation email.
            boolean accountActivated = true;
            // Set to true only for no reply or a JSON error. This tells a server or parse problem
            // apart from rejected credentials, which set neither flag.
            boolean hasErrors = false;

            @Override
            protected ObjectUser doInBackground(String... strings) {
                ObjectUser user = null;
                ServiceHandler sh = new ServiceHandler();

                RequestBody formBody;
                formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("username", objectUser.getEmail())
                        .addFormDataPart("password", objectUser.getPass())
                        .build();

                String jsonStr = sh.makeServiceCall(URL_CHECK_LOGIN_USER + ACCESS_TOKEN, 2, formBody);

                if (jsonStr != null) {

                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        // Status 0 leaves user null with no flag set, which later shows the bad
                        // username or password message. Status -1 marks the account inactive. Any
                        // other value is read as a successful login and fills the user from
                        // Result.
                        if (jsonObj.getInt(TAG_SUCESS) != 0) {
                            if (jsonObj.getInt(TAG_SUCESS) == -1) {
                                accountActivated = false;
                            } else {

                                // A missing Result throws before user is assigned, so the outer
                                // catch sets hasErrors and the result stays null.
                                JSONObject jsonObject = jsonObj.getJSONObject(TAG_RESULT);
                                user = objectUser;
                                // Each field is read in its own try, as in the social login.
                                // Unlike that flow, PassW is not read back here, so the password
                                // the caller typed stays in the user object.
                                try {
                                    String value = jsonObject.getString("ID");
                                    if (!isStringNullOrEmpty(value)) {
                                        user.setIduser(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = jsonObject.getString("UserName");
                                    if (!isStringNullOrEmpty(value)) {
                                        user.setUserName(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = jsonObject.getString("Name");
                                    if (!isStringNullOrEmpty(value)) {
                                        user.setNameLastName(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = jsonObject.getString("Street");
                                    if (!isStringNullOrEmpty(value)) {
                                        user.setStreet(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = jsonObject.getString("ZipCode");
                                    if (!isStringNullOrEmpty(value)) {
                                        user.setZipCode(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = jsonObject.getString("City");
                                    if (!isStringNullOrEmpty(value)) {
                                        user.setCity(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = jsonObject.getString("Telephone");
                                    if (!isStringNullOrEmpty(value)) {
                                        user.setPhone(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    int value = jsonObject.getInt("Rol");
                                    if (value > 0) {
                                        user.setTypeUser(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (final JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                        hasErrors = true;
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                    hasErrors = true;
                }

                // The result is non-null only on a successful login. The flags decide the message
                // otherwise.
                return user;
            }

            @Override
            protected void onPostExecute(ObjectUser result) {
                if (activity != null) {
                    if (result != null) {
                        activity.loginOk(result);
                    } else if (!accountActivated) {
                        activity.setTextError(context.getString(R.string.error_activated_account));
                        // Starts a separate task that resends the activation email to the address
                        // just typed. Its result is not waited for and does not reach the
                        // activity.
                        resendEmailActivation(objectUser.getEmail());
                    } else if (hasErrors) {
                        activity.setTextError(context.getString(R.string.error_server));
                    } else {
                        activity.setTextError(context.getString(R.string.error_bad_username_pass));
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Asks the server to send the activation email again, with the same language segment handling
     * as password reset. doInBackground pulls an AccessToken string from the reply, but
     * onPostExecute does nothing with it, so the call only has an effect on the server.
     */
    public void resendEmailActivation(final String email) {
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();

                RequestBody formBody;
                formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("email", email)
                        .build();

                String language = Consts.getLanguageDevice();
                String url = URL_RESEND_EMAIL_ACTIVATION + ACCESS_TOKEN;
                if (language != null) {
                    url = URL_RESEND_EMAIL_ACTIVATION + "/" + language + ACCESS_TOKEN;
                }
                String jsonStr = sh.makeServiceCall(url, ServiceHandler.POST, formBody);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        if (jsonObj.getInt(TAG_SUCESS) == 0) {
                            return null;
                        } else {
                            try {
                                // The token is read from the top level of the reply, not from
                                // Result. It is returned only when non-empty and not the text
                                // null.
                                String value = jsonObj.getString("AccessToken");
                                if (!isStringNullOrEmpty(value)) {
                                    return value;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                    } catch (final JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                return null;
            }

            @Override
            protected void onPostExecute(String token) {
            }
        };
        task.execute();
    }

    /**
     * Downloads the user's notes and passes the list, or null, to notesDownloaded. Null means
     * status 0, no reply or a parse error. An empty list means either no notes or a count
     * mismatch.
     */
    public void getMyNotes(final String idUser, final boolean showOnlyHighlighted, final MainActivity activity) {
        AsyncTask<String, Void, ArrayList<ObjectNotes>> task = new AsyncTask<String, Void, ArrayList<ObjectNotes>>() {
            @Override
            protected ArrayList<ObjectNotes> doInBackground(String... strings) {
                ArrayList<ObjectNotes> arrayNotes = new ArrayList<>();
                ServiceHandler sh = new ServiceHandler();
                String jsonStr;
                // The highlighted-only filter adds "/1" after the id. For idUser "42" the path
                // ends in getnotes/42/1 followed by the token query, and without the filter it
                // ends in getnotes/42.
                if (showOnlyHighlighted) {
                    jsonStr = sh.makeServiceCall(URL_GET_MY_NOTES + idUser + "/1" + ACCESS_TOKEN, ServiceHandler.GET, null);
                } else {
                    jsonStr = sh.makeServiceCall(URL_GET_MY_NOTES + idUser + ACCESS_TOKEN, ServiceHandler.GET, null);
                }

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        if (jsonObj.getInt(TAG_SUCESS) == 0) {
                            return null;
                        } else {
                            JSONObject jsonObject = jsonObj.getJSONObject(TAG_RESULT);
                            // The count key read here is "ItemCount". A missing key throws and
                            // makes the whole call return null.
                            int totalItems = jsonObject.getInt("ItemCount");
                            JSONArray items = jsonObject.getJSONArray(TAG_ITEMS);
                            // A mismatch between the declared count and the array length returns
                            // the empty list, not null. For example, ItemCount 3 with 2 entries
                            // gives an empty list and no notes at all.
                            if (totalItems != items.length()) {
                                return arrayNotes;
                            }
                            for (int i = 0; i < items.length(); i++) {
                                ObjectNotes note = new ObjectNotes();
                                JSONObject item = items.getJSONObject(i);
                                // Each note field is read in its own try, so a note missing a key
                                // is still added with that field left at the ObjectNotes default.
                                try {
                                    String value = item.getString("ID");
                                    if (!isStringNullOrEmpty(value)) {
                                        note.setIdNote(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = item.getString("Title");
                                    if (!isStringNullOrEmpty(value)) {
                                        note.setTitle(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = item.getString("ContentHTML");
                                    if (!isStringNullOrEmpty(value)) {
                                        note.setContentAsHtml(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = item.getString("ContentSerialized");
                                    if (!isStringNullOrEmpty(value)) {
                                        note.setContentAsSerialized(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = item.getString("DatePublish");
                                    if (!isStringNullOrEmpty(value)) {
                                        note.setDatePublish(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Highlighted is stored without any emptiness check. A missing or
                                // non-numeric value only skips the setter.
                                try {
                                    int value = item.getInt("Highlighted");
                                    note.setHighlighted(value);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The color is chosen on the client with shade "400" through
                                // Consts.getRandomMaterialColor and is never read from the reply.
                                note.setColor(Consts.getRandomMaterialColor(context, "400"));
                                arrayNotes.add(note);
                            }
                            return arrayNotes;
                        }
                    } catch (final JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<ObjectNotes> arrayNotes) {
                if (activity != null) {
                    activity.notesDownloaded(arrayNotes);
                }
            }
        };
        task.execute();
    }

    /**
     * Saves a note through a single endpoint. On status 1 the same objectNote is returned with the
     * server ID written into it; otherwise null is returned. noteAdded receives either value.
     */
    public void addNewNote(final ObjectNotes objectNote, final String idUser, final ShowNoteActivity activity) {
        AsyncTask<String, Void, ObjectNotes> task = new AsyncTask<String, Void, ObjectNotes>() {
            @Override
            protected ObjectNotes doInBackground(String... strings) {
                ObjectNotes notes = null;
                ServiceHandler sh = new ServiceHandler();

                // Highlighted is sent as its decimal text, for example 1 becomes "1".
                MultipartBody.Builder b = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("IDUser", idUser)
                        .addFormDataPart("Title", objectNote.getTitle())
                        .addFormDataPart("ContentHTML", objectNote.getContentAsHtml())
                        .addFormDataPart("ContentSerialized", objectNote.getContentAsSerialized())
                        .addFormDataPart("Highlighted", "" + objectNote.getHighlighted());

                // The ID part is sent only when the note already has a usable id. A new note has
                // none, so the form leaves it out, while an existing note sends it back to the
                // same URL.
                if (!isStringNullOrEmpty(objectNote.getIdNote())) {
                    b.addFormDataPart("ID", objectNote.getIdNote());
                }

                RequestBody formBody = b.build();

                String jsonStr = sh.makeServiceCall(URL_NEW_NOTE + ACCESS_TOKEN, ServiceHandler.POST, formBody);
                // Logs the full reply body at error level.
                Log.e("Response: new Note", "> " + jsonStr);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        if (jsonObj.getInt(TAG_SUCESS) == 1) {
                            JSONObject jsonObject = jsonObj.getJSONObject(TAG_RESULT);
                            // The returned note is the caller's instance, so its id is updated in
                            // place before noteAdded runs.
                            notes = objectNote;
                            try {
                                String value = jsonObject.getString("ID");
                                if (!isStringNullOrEmpty(value)) {
                                    notes.setIdNote(value);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (final JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                return notes;
            }

            @Override
            protected void onPostExecute(ObjectNotes noteAdded) {
                if (activity != null) {
                    activity.noteAdded(noteAdded);
                }
            }
        };
        task.execute();
    }

    /**
     * Sends the highlighted flag of one note. The result (true, false, or null when there was no
     * reply or bad JSON) is computed but not used by onPostExecute, so callers get no
     * confirmation.
     */
    public void updateNoteHighlighted(final ObjectNotes objectNote) {
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();

                MultipartBody.Builder b = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("ID", objectNote.getIdNote())
                        .addFormDataPart("Highlighted", "" + objectNote.getHighlighted());

                RequestBody formBody = b.build();

                String jsonStr = sh.makeServiceCall(URL_UPDATE_HIGHLIGHTED + ACCESS_TOKEN, ServiceHandler.POST, formBody);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        if (jsonObj.getInt(TAG_SUCESS) == 1) {
                            return true;
                        } else {
                            return false;
                        }
                    } catch (final JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {

            }
        };
        task.execute();
    }

    /**
     * Deletes several notes in one request. The activity is notified only on failure, through the
     * server-error text; success produces no callback.
     */
    public void deleteNotes(final List<String> arrayIds, final MainActivity activity) {
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();

                MultipartBody.Builder b = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);

                // Ids are posted under indexed keys in list order. For ["7", "9"] the form has
                // notes_id[0]=7 and notes_id[1]=9. arrayIds must hold at least one id, because
                // OkHttp refuses to build a multipart body with no parts.
                int positionNote = 0;
                for (String idNote : arrayIds) {
                    b.addFormDataPart("notes_id[" + positionNote + "]", idNote);
                    positionNote++;
                }

                RequestBody formBody = b.build();

                String jsonStr = sh.makeServiceCall(URL_DELETE_NOTE + ACCESS_TOKEN, ServiceHandler.POST, formBody);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        if (jsonObj.getInt(TAG_SUCESS) == 1) {
                            return true;
                        } else {
                            return false;
                        }
                    } catch (final JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                // Every failure path returns false rather than null, so unboxing isDeleted in
                // onPostExecute always gets a value.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean isDeleted) {
                Log.e("DownloadManager", "Eliminados: " + isDeleted);
                if (activity != null && !isDeleted) {
                    activity.setTextError(context.getString(R.string.error_server));
                }
            }
        };
        task.execute();
    }

    /**
     * Reads the user's device quota and registered devices with the id in the URL path. The
     * listener gets an ObjectCheckDevices, or null for status 0, no reply, or a missing
     * MaxDevices, TotalDevices or Premium key.
     */
    public void checkNumberOfDevices(final String idUser, final OnCheckNumberOfDevicesListener listener) {
        AsyncTask<String, Void, ObjectCheckDevices> task = new AsyncTask<String, Void, ObjectCheckDevices>() {
            @Override
            protected ObjectCheckDevices doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();

                String jsonStr = sh.makeServiceCall(URL_CHECK_DEVICES + idUser + ACCESS_TOKEN, 1, null);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        if (jsonObj.getInt(TAG_SUCESS) == 0) {
                            return null;
                        } else {
                            ObjectCheckDevices checkDevices = new ObjectCheckDevices();
                            JSONObject jsonObject = jsonObj.getJSONObject(TAG_RESULT);
                            int maxDevices = jsonObject.getInt("MaxDevices");
                            int totalDevices = jsonObject.getInt("TotalDevices");
                            int premium = jsonObject.getInt("Premium");
                            checkDevices.setMaxDevicesAllowed(maxDevices);
                            checkDevices.setTotalMyDevices(totalDevices);
                            checkDevices.setImPremium(premium);
                            // The Devices array is read only when TotalDevices is positive. With 0
                            // the result carries the three counters and an empty device
                            // collection.
                            if (totalDevices > 0) {
                                JSONArray items = jsonObject.getJSONArray("Devices");
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject item = items.getJSONObject(i);
                                    ObjectDevice device = new ObjectDevice();
                                    try {
                                        String value = item.getString("ID");
                                        if (!isStringNullOrEmpty(value)) {
                                            device.setId(value);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String value = item.getString("UUID");
                                        if (!isStringNullOrEmpty(value)) {
                                            device.setUUID(value);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The date, type and allowed values must all parse for this
                                    // block to set anything, and only a non-empty DatePublish
                                    // applies them. If Allowed is missing, the whole block is
                                    // skipped.
                                    try {
                                        String dateAccess = item.getString("DatePublish");
                                        String deviceType = item.getString("DeviceType");
                                        int allowed = item.getInt("Allowed");
                                        if (!isStringNullOrEmpty(dateAccess)) {
                                            device.setDateAccess(dateAccess);
                                            device.setAllowed(allowed);
                                            device.setModel(deviceType);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Sets type and allowed again without needing DatePublish. A
                                    // device with no date but with DeviceType "phone" and Allowed
                                    // 1 still gets its model and allowed flag from here.
                                    try {
                                        String deviceType = item.getString("DeviceType");
                                        int allowed = item.getInt("Allowed");
                                        if (!isStringNullOrEmpty(deviceType)) {
                                            device.setAllowed(allowed);
                                            device.setModel(deviceType);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Every entry is appended, even one whose field reads all
                                    // failed, so the collection length matches the array length.
                                    checkDevices.addUUIDToArray(device);
                                }
                            }
                            return checkDevices;
                        }
                    } catch (final JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                return null;
            }

            @Override
            protected void onPostExecute(ObjectCheckDevices checkedDevices) {
                if (listener != null) {
                    listener.onCheckedNumberOfDevices(checkedDevices);
                }
            }
        };
        task.execute();
    }

    /**
     * Registers this device for the user. The listener gets three possible values: true on status
     * 1, false on any other status, and null when there was no reply or the JSON could not be
     * read. onInsertedNewDevice must accept null.
     */
    public void insertNewDevice(final ObjectUser objectUser, final ObjectDevice device, final OnInsertNewDeviceListener listener) {
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();

                RequestBody formBody;
                formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("IDUser", objectUser.getIduser())
                        .addFormDataPart("UUID", device.getUUID())
                        .addFormDataPart("DeviceType", device.getModel())
                        .build();

                String jsonStr = sh.makeServiceCall(URL_NEW_DEVICE + ACCESS_TOKEN, 2, formBody);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        if (jsonObj.getInt(TAG_SUCESS) == 1) {
                            return true;
                        } else {
                            return false;
                        }
                    } catch (final JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (listener != null) {
                    listener.onInsertedNewDevice(result);
                }
            }
        };
        task.execute();
    }

    /**
     * Removes devices by id. actual_uuid and IDUser are always sent, so an empty arrayDevices
     * still builds a valid form with two parts. The listener gets true, false, or null on no reply
     * or a parse error.
     */
    public void deleteDevices(final String idUser, final String actualUUID, final ArrayList<String> arrayDevices, final OnDevicesDeleteListener listener) {
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();

                // Calling setType after adding parts is fine, because the builder applies the type
                // only when build runs.
                MultipartBody.Builder b = new MultipartBody.Builder()
                        .addFormDataPart("actual_uuid", actualUUID)
                        .addFormDataPart("IDUser", idUser)
                        .setType(MultipartBody.FORM);

                // Device ids get indexed keys like the note deletion: the first id in the list is
                // devices_id[0], the second devices_id[1], and so on.
                int position = 0;
                for (String idDevice : arrayDevices) {
                    b.addFormDataPart("devices_id[" + position + "]", idDevice);
                    position++;
                }

                RequestBody formBody = b.build();

                String jsonStr = sh.makeServiceCall(URL_DELETE_DEVICES + ACCESS_TOKEN, 2, formBody);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        if (jsonObj.getInt(TAG_SUCESS) == 1) {
                            return true;
                        } else {
                            return false;
                        }

                    } catch (final JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (listener != null) {
                    listener.onDevicesDeleted(result);
                }
            }
        };
        task.execute();
    }

    /**
     * Changes the stored user type. typeUser is sent as decimal text and echoed to
     * onTypeUserUpdated with the result, so the listener knows which type was requested even when
     * the result is false or null.
     */
    public void updateTypeUser(final String idUser, final int typeUser, final OnUpdateTypeUserListener listener) {
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();

                MultipartBody.Builder b = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("IDUser", idUser)
                        .addFormDataPart("Type_User", "" + typeUser);

                RequestBody formBody = b.build();

                String jsonStr = sh.makeServiceCall(URL_UPDATE_TYPE_USER + ACCESS_TOKEN, 2, formBody);
                // Logs the full reply body at error level.
                Log.e("Response: Updateuser", "> " + jsonStr);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        if (jsonObj.getInt(TAG_SUCESS) == 1) {
                            return true;
                        } else {
                            return false;
                        }
                    } catch (final JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (listener != null) {
                    listener.onTypeUserUpdated(result, typeUser);
                }
            }
        };
        task.execute();
    }

    /**
     * Records a store purchase on the backend. Only the id, purchase type, price, purchase time
     * and duration are sent. typeUser is not posted; it is passed back to the listener with price,
     * details and duration so the caller can act on the purchase.
     */
    public void insertNewSubscription(final String idUser, final int typeUser, final Double price, final String typeBuyed, final TransactionDetails details, final String duration, final OnInsertNewSubscriptionListener listener) {
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();

                // SimpleDateFormat without a time zone formats in the device's default zone. The
                // same purchase instant can therefore be sent with different clock times from
                // devices in different zones.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // details must be non-null with its purchase info filled, since the time is read
                // through three nested fields without checks.
                Date date = details.purchaseInfo.purchaseData.purchaseTime;
                String dateString = sdf.format(date);

                RequestBody formBody;
                formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("IDUser", idUser)
                        .addFormDataPart("TypeBuyed", typeBuyed)
                        .addFormDataPart("Price", "" + String.valueOf(price))
                        .addFormDataPart("DateBuyed", dateString)
                        .addFormDataPart("Duration", duration)
                        .build();

                String jsonStr = sh.makeServiceCall(URL_NEW_SUBSCRIPTION + ACCESS_TOKEN, 2, formBody);
                // Logs the full reply body at error level.
                Log.e("Response: New Subscription", "> " + jsonStr);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        if (jsonObj.getInt(TAG_SUCESS) == 1) {
                            return true;
                        } else {
                            return false;
                        }
                    } catch (final JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (listener != null) {
                    listener.onSubscriptionInserted(result, typeUser, price, details, duration);
                }
            }
        };
        task.execute();
    }

    /**
     * Verifies a subscription on the backend using the package name, subscription id and purchase
     * token. On status 1 the listener gets the integer under DegradeUser. On any other status, no
     * reply, or a missing DegradeUser key, it gets null.
     */
    public void checkPremiumUser(final String idUser, final String packageName, final String subscriptionId, final String tokenPurchase, final OnCheckPremiumUserListener listener) {
        AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();

                RequestBody formBody;
                formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("IDUser", idUser)
                        .addFormDataPart("PackageName", packageName)
                        .addFormDataPart("SubscriptonsId", subscriptionId)
                        .addFormDataPart("TokenPurchase", tokenPurchase)
                        .build();

                String jsonStr = sh.makeServiceCall(URL_CHECK_SUBSCRIPTION + ACCESS_TOKEN, 2, formBody);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        if (jsonObj.getInt(TAG_SUCESS) == 1) {
                            return jsonObj.getInt("DegradeUser");
                        } else {
                            return null;
                        }
                    } catch (final JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (listener != null) {
                    listener.onCheckedPremiumUser(result);
                }
            }
        };
        task.execute();
    }

    /**
     * Asks whether the user is premium and reports true, false, or null when there was no reply or
     * the JSON could not be read. Unlike the other methods, onPostExecute calls the listener
     * without a null check, so listener must be non-null.
     */
    public void isUserPremium(final String idUser, final OnIsPremiumUserListener listener) {
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();

                RequestBody formBody;
                formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("IDUser", idUser)
                        .build();

                String jsonStr = sh.makeServiceCall(URL_IS_PREMIUM_USER + ACCESS_TOKEN, 2, formBody);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        if (jsonObj.getInt(TAG_SUCESS) == 1) {
                            return true;
                        } else {
                            return false;
                        }
                    } catch (final JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                listener.onIsPremium(result);
            }
        };
        task.execute();
    }

    /**
     * Refreshes a user from the id-based profile endpoint and writes the values into the given
     * user object. The same object is returned in every case except status 0, where null is
     * returned. A missing reply or bad JSON returns the user unchanged.
     */
    public void getDataMeUser(final ObjectUser user, final OnDataUserUpdatedListener listener) {
        AsyncTask<String, Void, ObjectUser> task = new AsyncTask<String, Void, ObjectUser>() {
            @Override
            protected ObjectUser doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();

                String jsonStr = sh.makeServiceCall(URL_GET_ME_DATA + user.getIduser() + ACCESS_TOKEN, 1, null);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        if (jsonObj.getInt(TAG_SUCESS) == 0) {
                            return null;
                        } else {
                            JSONObject jsonObject = jsonObj.getJSONObject(TAG_RESULT);
                            int totalItems = jsonObject.getInt("ItemCount");
                            JSONArray items = jsonObject.getJSONArray(TAG_ITEMS);
                            // A mismatch between ItemCount and the Items length returns the user
                            // untouched, not null. The callback cannot tell this case from a
                            // successful refresh.
                            if (totalItems != items.length()) {
                                return user;
                            }
                            // Every entry is applied in turn, so if the array holds several items,
                            // later values overwrite earlier ones.
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                try {
                                    String value = item.getString("UserName");
                                    // Unlike isStringNullOrEmpty, nothing is trimmed here. A value
                                    // of " " passes the check and overwrites the stored field,
                                    // while "" and the text null are skipped.
                                    if (value != null && !value.equals("") && !value.equals("null")) {
                                        user.setUserName(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = item.getString("Name");
                                    if (value != null && !value.equals("") && !value.equals("null")) {
                                        user.setNameLastName(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = item.getString("Email");
                                    if (value != null && !value.equals("") && !value.equals("null")) {
                                        user.setEmail(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = item.getString("PassW");
                                    if (value != null && !value.equals("") && !value.equals("null")) {
                                        user.setPass(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = item.getString("Telephone");
                                    if (value != null && !value.equals("") && !value.equals("null")) {
                                        user.setPhone(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = item.getString("Street");
                                    if (value != null && !value.equals("") && !value.equals("null")) {
                                        user.setStreet(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = item.getString("City");
                                    if (value != null && !value.equals("") && !value.equals("null")) {
                                        user.setCity(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = item.getString("ZipCode");
                                    if (value != null && !value.equals("") && !value.equals("null")) {
                                        user.setZipCode(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // The role is applied only when positive, as in the login
                                    // flows.
                                    int value = item.getInt("Rol");
                                    if (value > 0) {
                                        user.setTypeUser(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (final JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                return user;
            }

            @Override
            protected void onPostExecute(ObjectUser userDownloaded) {
                if (listener != null) {
                    // The status is always -1 here, whether the refresh worked or not. Listeners
                    // must inspect the user object itself.
                    listener.onUserUpdated(userDownloaded, -1);
                }
            }
        };
        task.execute();
    }

    /**
     * Token-based variant: the caller's token forms the whole query string. The reply is read as a
     * flat user object with no Success envelope or Result wrapper.
     */
    public void getDataMeUser(final ObjectUser user, final String accessToken, final OnDataUserUpdatedListener listener) {
        AsyncTask<String, Void, ObjectUser> task = new AsyncTask<String, Void, ObjectUser>() {
            @Override
            protected ObjectUser doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();

                String jsonStr = sh.makeServiceCall(URL_GET_ME_DATA_TOKEN + "?access_token=" + accessToken, 1, null);

                if (jsonStr != null) {
                    try {
                        // The whole reply is the user record. A reply that is not a JSON object
                        // goes to the outer catch and leaves the user unchanged.
                        JSONObject item = new JSONObject(jsonStr);
                        try {
                            String value = item.getString("UserName");
                            if (value != null && !value.equals("") && !value.equals("null")) {
                                user.setUserName(value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String value = item.getString("Name");
                            if (value != null && !value.equals("") && !value.equals("null")) {
                                user.setNameLastName(value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String value = item.getString("Email");
                            if (value != null && !value.equals("") && !value.equals("null")) {
                                user.setEmail(value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String value = item.getString("PassW");
                            if (value != null && !value.equals("") && !value.equals("null")) {
                                user.setPass(value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String value = item.getString("Telephone");
                            if (value != null && !value.equals("") && !value.equals("null")) {
                                user.setPhone(value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String value = item.getString("Street");
                            if (value != null && !value.equals("") && !value.equals("null")) {
                                user.setStreet(value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String value = item.getString("City");
                            if (value != null && !value.equals("") && !value.equals("null")) {
                                user.setCity(value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String value = item.getString("ZipCode");
                            if (value != null && !value.equals("") && !value.equals("null")) {
                                user.setZipCode(value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            int value = item.getInt("Rol");
                            if (value > 0) {
                                user.setTypeUser(value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (final JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                return user;
            }

            @Override
            protected void onPostExecute(ObjectUser userDownloaded) {
                if (listener != null) {
                    // Also reports status -1. updateDataUser and updatePassUser send -1 when a
                    // request fails, so onUserUpdated gets -1 both after a profile fetch and after
                    // a failed update.
                    listener.onUserUpdated(userDownloaded, -1);
                }
            }
        };
        task.execute();
    }

    /**
     * Posts new name, telephone and email with the caller's token. The listener gets userNew,
     * holding the values the caller set and not values read back from the server, together with
     * the raw status, or -1 on no reply or a parse error.
     */
    public void updateDataUser(final ObjectUser userNew, final String tokenUser, final OnDataUserUpdatedListener listener) {
        AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();

                RequestBody formBody;
                formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("Form_Name", userNew.getNameLastName())
                        .addFormDataPart("Form_Telephone", userNew.getPhone())
                        .addFormDataPart("Form_Email", userNew.getEmail())
                        .build();

                String jsonStr = sh.makeServiceCall(URL_UPDATE_USER + "?access_token=" + tokenUser, ServiceHandler.POST, formBody);
                // Logs the full reply body at error level.
                Log.e("Response updateUser: ", "> " + jsonStr);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        // Passes the server's integer through unchanged. A reply without Success
                        // falls through to -1.
                        return jsonObj.getInt(TAG_SUCESS);
                    } catch (final JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                return -1;
            }

            @Override
            protected void onPostExecute(Integer status) {
                if (listener != null) {
                    listener.onUserUpdated(userNew, status);
                }
            }
        };
        task.execute();
    }

    /**
     * Uses the same edit endpoint as updateDataUser but sends only the password part, so name,
     * telephone and email are not included in this request.
     */
    public void updatePassUser(final ObjectUser userNew, final String tokenUser, final OnDataUserUpdatedListener listener) {
        AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();

                RequestBody formBody;
                formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("Form_PassW", userNew.getPass())
                        .build();

                String jsonStr = sh.makeServiceCall(URL_UPDATE_USER + "?access_token=" + tokenUser, ServiceHandler.POST, formBody);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        // Passes the server status through unchanged; -1 below covers no reply and
                        // bad JSON.
                        return jsonObj.getInt(TAG_SUCESS);
                    } catch (final JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                return -1;
            }

            @Override
            protected void onPostExecute(Integer status) {
                if (listener != null) {
                    listener.onUserUpdated(userNew, status);
                }
            }
        };
        task.execute();
    }

}
