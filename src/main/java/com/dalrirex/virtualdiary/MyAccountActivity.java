/*
 * Shows the logged-in user's account screen, where the user can edit profile data, change the
 * password and close the session. Each change listener re-reads the user into the shared
 * userToUpdate field, applies the new value and blocks clicks. It then asks ApiOauth for an access
 * token and passes the token to callToUpdateUser. That method sends the change through
 * downloadManager, and on status 1 it stores userToUpdate in Realm and rebuilds the fields.
 * Closing the session deletes users, notes and alarms, cancels each alarm and returns to
 * MainActivity.
 */
package com.dalrirex.virtualdiary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrirex.adswappsstudio.AdViewWapps;
import com.dalrirex.login.AccountView;
import com.dalrirex.login.interfaces.OnChangeDataListener;
import com.dalrirex.login.interfaces.OnChangePassListener;
import com.dalrirex.login.interfaces.OnCloseSessionListener;
import com.dalrirex.login.objects.CustomEditText;
import com.dalrirex.login.objects.CustomFieldsAccount;
import com.dalrirex.showdialog.OnDialogButtonOkListener;
import com.dalrirex.showdialog.ShowDialog;
import com.dalrirex.virtualdiary.ApiOauth.ApiOauth;
import com.dalrirex.virtualdiary.alarm.AlarmReceiver;
import com.dalrirex.virtualdiary.interfaces.OnDataUserUpdatedListener;
import com.dalrirex.virtualdiary.objects.ObjectAlarms;
import com.dalrirex.virtualdiary.objects.ObjectNotes;
import com.dalrirex.virtualdiary.objects.ObjectUser;

import java.util.ArrayList;

import io.realm.RealmResults;

public class MyAccountActivity extends ParentActivity implements View.OnClickListener {

    private static final String TAG = "MyAccountActivity";

    /**
     * Read once in onCreate to decide whether the screen closes and whether the banner is shown.
     */
    private ObjectUser userLogged;
    /**
     * Shared by the change listeners and the update callbacks: each listener overwrites it, and
     * the success callbacks persist it and reloadData redraws from it.
     */
    private ObjectUser userToUpdate;

    private AccountView accountView;
    private AdViewWapps adViewWapps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflated layout is inserted at index 0 of the parent activity's container, so it
        // comes before the container's other children.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_my_account, null, false);
        contentAllPages.addView(contentView, 0);

        getSupportActionBar().setTitle(getString(R.string.title_my_account));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userLogged = getUserLogged();

        // getUserLogged returning null means nobody is signed in, so the screen closes without
        // building any views or listeners.
        if (userLogged == null) {
            finish();
        } else {

            // One ApiOauth instance serves the token requests of both the data listener and the
            // password listener.
            final ApiOauth apiOauth = new ApiOauth();

            adViewWapps = (AdViewWapps) findViewById(R.id.adViewWapps);

            // Non-premium users get the banner configured and loaded; premium users get it set to
            // GONE, so it takes no layout space.
            if (!userLogged.isPremium()) {

                adViewWapps.configActivity(this);
                adViewWapps.configGoogleAd(getString(R.string.banner_ad_unit_id_reminder));
                adViewWapps.loadAds();

            } else {

                adViewWapps.setVisibility(View.GONE);

            }

            accountView = (AccountView) findViewById(R.id.accountView);
            accountView.enableSandBox(false);
            // The user is looked up again, and a null result ends the activity before the account
            // fields are built.
            final ObjectUser user = getUserLogged();

            if (user == null) {

                finish();

            } else {

                accountView.setFieldsAccount(this, createFieldsAccount(user));

                accountView.setOnChangeDataListener(new OnChangeDataListener() {
                    @Override
                    public void onChangedDataListener(int position, String newValue) {
                        Log.e(TAG, position + " " + newValue);

                        // The user is re-read on every change so that the edit starts from the
                        // stored record rather than from an earlier edit.
                        userToUpdate = getUserLogged();

                        if (userToUpdate != null) {

                            // Position 0 sets the name and position 1 the phone; any other
                            // position leaves the user unchanged, but the update request is still
                            // sent.
                            switch (position) {

                                case 0:
                                    userToUpdate.setNameLastName(newValue);
                                    break;
                                case 1:
                                    userToUpdate.setPhone(newValue);
                                    break;
                            }

                            // Clicks stay disabled while the token request runs, and the callback
                            // re-enables them first on both the null and non-null paths.
                            disableClicks(contentAllPages, null, true);

                            apiOauth.getAccessToken(getUserLogged(), new ApiOauth.OnAccessToken() {
                                @Override
                                public void onAccessTokenDownloaded(String access_token) {

                                    enabledClicks(contentAllPages, true);

                                    // A null token means the request failed, so an error is shown
                                    // and no update is sent.
                                    if (access_token == null) {

                                        setTextError(contentAllPages, getString(R.string.error_unknown));

                                    } else {

                                        if (userToUpdate != null) {

                                            callToUpdateUser(access_token, userToUpdate, 1);

                                        }

                                    }

                                }
                            });

                        }
                    }
                });

                // Only accounts for which isLoginFacebookGoogle is false get the change-password
                // button and listener.
                if (!user.isLoginFacebookGoogle()) {

                    accountView.setEnableButtonChangePass(true);

                    accountView.setOnChangePassListener(new OnChangePassListener() {
                        @Override
                        public void onChangedListener(String oldPass, String newPass) {

                            userToUpdate = getUserLogged();

                            if (userToUpdate != null) {

                                // The new password is sent as its MD5 hash; if getMD5 returns
                                // null, userToUpdate keeps the stored password value.
                                String newMD5 = getMD5(newPass);

                                if (newMD5 != null) {

                                    userToUpdate.setPass(newMD5);

                                }

                            }

                            // The token is asked with the current password as typed, so the server
                            // refuses it when that password is wrong
                            ObjectUser userOldPass = getUserLogged();
                            if (userOldPass != null) userOldPass.setPass(getMD5(oldPass));

                            // Clicks are blocked for the token request; the token call uses
                            // userOldPass, which carries the hashed old password.
                            disableClicks(contentAllPages, null, true);

                            apiOauth.getAccessToken(userOldPass, new ApiOauth.OnAccessToken() {
                                @Override
                                public void onAccessTokenDownloaded(String access_token) {

                                    enabledClicks(contentAllPages, true);

                                    if (access_token == null) {

                                        setTextError(contentAllPages, getString(R.string.error_unknown));

                                    } else {

                                        if (userToUpdate != null) {

                                            callToUpdateUser(access_token, userToUpdate, 2);

                                        }

                                    }

                                }
                            });

                        }
                    });

                }

                // Changing the address is turned off, and no listener is passed for it.
                accountView.setChangeAddress(false, null);

                accountView.setEnableButtonCloseSession(true);

                accountView.setOnCloseSessionListener(new OnCloseSessionListener() {
                    @Override
                    public void onClickedListener() {
                        ShowDialog showDialog = new ShowDialog(MyAccountActivity.this, getFragmentManager(),
                                getString(R.string.title_close_session), getString(R.string.desc_close_session), R.color.colorPrimary);

                        showDialog.setTextOk(getString(R.string.yes));
                        showDialog.setTextCancel(getString(R.string.no));

                        showDialog.setOnDialogButtonOkClickListener(new OnDialogButtonOkListener() {
                            @Override
                            public void onDialogOkListener() {

                                // Users and notes are deleted in one transaction, so either both
                                // sets are removed or neither is.
                                realm.beginTransaction();
                                RealmResults<ObjectUser> objectUsers = realm.where(ObjectUser.class).findAll();
                                objectUsers.deleteAllFromRealm();
                                realm.where(ObjectNotes.class).findAll().deleteAllFromRealm();
                                realm.commitTransaction();

                                lockApp.unlockApp();

                                // The alarm results are copied into a plain list before the loop,
                                // so the loop does not iterate the live query result it deletes
                                // from.
                                ArrayList<ObjectAlarms> alarmsArrayList = new ArrayList<>(realm.where(ObjectAlarms.class).findAll());

                                if (alarmsArrayList != null) {
                                    for (ObjectAlarms objectAlarms : alarmsArrayList) {
                                        AlarmReceiver alarmReceiver = new AlarmReceiver(MyAccountActivity.this, objectAlarms);
                                        // The alarm id is read and the scheduled alarm cancelled
                                        // before the record is deleted, because a Realm object
                                        // cannot be read after deleteFromRealm.
                                        alarmReceiver.cancelAlarm(MyAccountActivity.this, objectAlarms.getIdAlarm(), false);
                                        realm.beginTransaction();
                                        objectAlarms.deleteFromRealm();
                                        realm.commitTransaction();
                                    }
                                }

                                // CLEAR_TOP brings back an existing MainActivity and removes the
                                // activities above it; finish also removes this screen.
                                Intent intent = new Intent(MyAccountActivity.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();

                            }
                        });

                        showDialog.showDialog();
                    }
                });

            }
        }

    }

    // typeChange: 1 updates the profile data, 2 updates the password
    private void callToUpdateUser(String access_token, ObjectUser userToUpdate, int typeChange) {

        // With a missing token or user nothing is sent; the caller has already re-enabled clicks,
        // so the screen stays usable.
        if (access_token != null && userToUpdate != null) {

            switch (typeChange) {

                case 1:

                    // Status 1 from updateDataUser counts as success; any other status shows the
                    // generic error.
                    downloadManager.updateDataUser(userToUpdate, access_token, new OnDataUserUpdatedListener() {
                        @Override
                        public void onUserUpdated(ObjectUser user, int status) {

                            enabledClicks(contentAllPages, true);

                            switch (status) {
                                case 1:
                                    setTextSuccess(contentAllPages, getString(R.string.user_updated_ok));

                                    if (user != null) {
                                        realm.beginTransaction();
                                        // The activity's own userToUpdate is persisted, not the
                                        // user returned by the callback; the returned user only
                                        // decides whether the write happens.
                                        realm.insertOrUpdate(MyAccountActivity.this.userToUpdate);
                                        realm.commitTransaction();

                                    }

                                    // The fields are rebuilt even when the returned user is null,
                                    // so the screen can show the edited value without it being
                                    // saved locally.
                                    reloadData();
                                    break;
                                default:
                                    setTextError(contentAllPages, getString(R.string.error_unknown));
                                    break;
                            }

                        }
                    });

                    break;
                case 2:

                    // Password updates use the same status handling as data updates: 1 saves and
                    // redraws, anything else shows an error.
                    downloadManager.updatePassUser(userToUpdate, access_token, new OnDataUserUpdatedListener() {
                        @Override
                        public void onUserUpdated(ObjectUser user, int status) {

                            enabledClicks(contentAllPages, true);

                            switch (status) {
                                case 1:
                                    setTextSuccess(contentAllPages, getString(R.string.user_updated_ok));

                                    if (user != null) {

                                        realm.beginTransaction();
                                        // The stored user gets the new MD5 hash, which keeps later
                                        // token requests from getUserLogged in line with the new
                                        // password.
                                        realm.insertOrUpdate(MyAccountActivity.this.userToUpdate);
                                        realm.commitTransaction();

                                    }

                                    reloadData();
                                    break;
                                default:
                                    setTextError(contentAllPages, getString(R.string.error_unknown));
                                    break;
                            }

                        }
                    });

                    break;

            }

        }

    }

    /**
     * Rebuilds from userToUpdate, which is set only in the change listeners, so this must only run
     * after one of them has fired.
     */
    private void reloadData() {

        accountView.setFieldsAccount(this, createFieldsAccount(userToUpdate));

    }

    /**
     * Builds a single field holding the name, prefilled from the user and with word
     * capitalisation, so the view's position 0 matches case 0 in the change listener.
     */
    private ArrayList<CustomFieldsAccount> createFieldsAccount(ObjectUser user) {

        ArrayList<CustomFieldsAccount> arrayFieldsAccount = new ArrayList<>();
        CustomEditText editTextNameLastName = new CustomEditText(getString(R.string.field_name_lastname), InputType.TYPE_TEXT_FLAG_CAP_WORDS, true, false, false);
        editTextNameLastName.setValue(user.getNameLastName());

        CustomFieldsAccount customFieldsAccount = new CustomFieldsAccount(getString(R.string.fa_user), editTextNameLastName);
        arrayFieldsAccount.add(customFieldsAccount);

        return arrayFieldsAccount;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    public void onPause() {

        // The null check covers the case where onCreate finished early with no user, because the
        // ad view is then never looked up; a premium user's hidden ad view still receives the
        // call.
        if (adViewWapps != null) {

            adViewWapps.OnPause();

        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        // The ad view is resumed before super.onResume, in the same ad-first order used in onPause
        // and onDestroy.
        if (adViewWapps != null) {

            adViewWapps.OnResume();

        }
        super.onResume();
    }

    @Override
    public void onDestroy() {

        // The ad view is released before the activity's own teardown; the null check covers a
        // screen that closed before the ad view was found.
        if (adViewWapps != null) {

            adViewWapps.OnDestroy();

        }

        super.onDestroy();

    }

}
