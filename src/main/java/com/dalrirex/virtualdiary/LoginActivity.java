package com.dalrirex.virtualdiary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrirex.login.LoginView;
import com.dalrirex.login.interfaces.OnFacebookLoginListener;
import com.dalrirex.login.interfaces.OnForgotPassListener;
import com.dalrirex.login.interfaces.OnGoogleLoginListener;
import com.dalrirex.login.interfaces.OnLoginInsertListener;
import com.dalrirex.login.interfaces.OnRegisterInsertListener;
import com.dalrirex.login.objects.CustomEditText;
import com.dalrirex.virtualdiary.interfaces.OnInsertNewDeviceListener;
import com.dalrirex.virtualdiary.objects.ObjectDevice;
import com.dalrirex.virtualdiary.objects.ObjectUser;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Login screen: holds the login library's LoginView (email login and register, Facebook and
 * Google). After a login the user is stored in Realm as the only user, this device is registered
 * and the screen that asked for the login (beforeActivity) opens.
 */
public class LoginActivity extends ParentActivity {

    private static final String TAG = "LoginActivity";

    /**
     * Screen opened after a login; MainActivity when unset. ParentMenuActivity sets it before
     * opening this screen.
     */
    public static Class beforeActivity = null;

    /**
     * Type handed to checkIfEmailIsRegistered: the check of a new email account.
     */
    public static final int TYPE_REGISTER_EMAIL = 1;

    private LoginView loginView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The email screens set it to false, and it is read when a LoginView is created
        LoginView.isShownContents = true;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_login, null, false);
        contentAllPages.addView(contentView, 0);

        loginView = (LoginView) findViewById(R.id.loginView);

        // Default register fields: name, last name, email, password and repeated password
        loginView.setEmailRegisterLogin(true, null, this);
        loginView.setFacebookLogin(true, this);
        loginView.setGoogleLogin(true, this);

        loginView.setOnLoginInsertedListener(new OnLoginInsertListener() {
            @Override
            public void onLogedListener(String email, String pass) {
                ObjectUser user = new ObjectUser();
                user.setEmail(email.trim());
                // The server keeps and compares the md5 hash, never the password
                user.setPass(getMD5(pass));
                showLoading();
                downloadManager.checkLoginUser(user, LoginActivity.this);
            }
        });

        loginView.setOnRegisterInsertedListener(new OnRegisterInsertListener() {
            @Override
            public void onRegisterListener(ArrayList<CustomEditText> arrayValues) {
                ObjectUser user = createUserFromFields(arrayValues);
                showLoading();
                downloadManager.checkIfEmailIsRegistered(user, LoginActivity.this, TYPE_REGISTER_EMAIL);
            }
        });

        loginView.setOnForgotPassListener(new OnForgotPassListener() {
            @Override
            public void onEmailIntroducedListener(String email) {
                showLoading();
                downloadManager.sendEmailForgotPass(email.trim(), LoginActivity.this);
            }
        });

        loginView.setOnFacebookLoginListener(new OnFacebookLoginListener() {
            @Override
            public void onLoginListener(JSONObject object) {
                String id = object != null ? object.optString("id", "") : "";
                String email = object != null ? object.optString("email", "") : "";
                // Without the email the account cannot be found or made on the server
                if (isStringNullOrEmpty(id) || isStringNullOrEmpty(email)) {
                    setTextError(getString(R.string.error_login_social));
                    return;
                }
                String name = (object.optString("first_name", "") + " " + object.optString("last_name", "")).trim();
                loginWithFacebookGoogle(id, email, name);
            }
        });

        loginView.setOnGoogleLoginListener(new OnGoogleLoginListener() {
            @Override
            public void onLoginListener(GoogleSignInAccount account) {
                if (account == null || isStringNullOrEmpty(account.getId()) || isStringNullOrEmpty(account.getEmail())) {
                    setTextError(getString(R.string.error_login_social));
                    return;
                }
                String name = account.getDisplayName() != null ? account.getDisplayName() : "";
                loginWithFacebookGoogle(account.getId(), account.getEmail(), name);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook's callback only fires when its manager receives the result
        loginView.callbackManagerFacebook.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LoginView.REQUEST_CODE_GOOGLE) {
            loginView.handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        } else if (requestCode == LoginView.REQUEST_CODE_EMAIL || requestCode == LoginView.REQUEST_CODE_REGISTER) {
            // The email screens hide the logo and the buttons when they open
            loginView.showContents(true);
        }
    }

    /**
     * Builds the new user from the register fields: the email field, the password field and the
     * name and last name fields joined.
     */
    private ObjectUser createUserFromFields(ArrayList<CustomEditText> arrayValues) {
        ObjectUser user = new ObjectUser();
        String name = "";
        String lastName = "";
        for (CustomEditText field : arrayValues) {
            String value = field.getValue() != null ? field.getValue().trim() : "";
            if (field.isPass()) {
                user.setPass(getMD5(field.getValue()));
            } else if (field.getTypeEditText() == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                user.setEmail(value);
            } else if (getString(R.string.field_name).equals(field.getHintEditText())) {
                name = value;
            } else if (getString(R.string.field_lastname).equals(field.getHintEditText())) {
                lastName = value;
            }
        }
        user.setNameLastName((name + " " + lastName).trim());
        return user;
    }

    private void loginWithFacebookGoogle(String id, String email, String name) {
        ObjectUser user = new ObjectUser();
        user.setLoginFacebookGoogle(true);
        user.setIdFBOrGoogle(id);
        user.setEmail(email);
        user.setNameLastName(name);
        showLoading();
        downloadManager.loginWithFacebookGoogle(user, this);
    }

    /**
     * Called by DownloadManager.checkLoginUser when the email and password are right.
     */
    public void loginOk(ObjectUser user) {
        saveUserAndRegisterDevice(user);
    }

    /**
     * Called by DownloadManager.loginWithFacebookGoogle; null when the server refused the account
     * or could not be reached.
     */
    public void loginFacebookGoogleCompleted(ObjectUser user) {
        if (user == null || isStringNullOrEmpty(user.getIduser())) {
            setTextError(getString(R.string.error_login));
        } else {
            saveUserAndRegisterDevice(user);
        }
    }

    /**
     * Called by DownloadManager.createAccount: the new account is logged in with the same email
     * and password hash.
     */
    public void accountCreated(ObjectUser user) {
        downloadManager.checkLoginUser(user, this);
    }

    /**
     * Called by DownloadManager.checkIfEmailIsRegistered. A free email of a new account is
     * created; a taken one (or no answer) shows an error.
     */
    public void isEmailRegisteredYet(Boolean duplicate, ObjectUser user, int type) {
        if (duplicate == null || duplicate) {
            setTextError(getString(R.string.error_email_registered));
        } else if (type == TYPE_REGISTER_EMAIL) {
            downloadManager.createAccount(user, this);
        } else {
            hideLoading();
        }
    }

    /**
     * Called by DownloadManager.sendEmailForgotPass: 1 when the email was sent, -1 when the
     * server could not be reached, any other value when it refused the email.
     */
    public void sendedEmailForgotPass(Integer result) {
        hideLoading();
        if (result != null && result == 1) {
            setTextSuccess(contentAllPages, getString(R.string.email_forgot_pass_sent));
        } else if (result == null || result == -1) {
            setTextError(contentAllPages, getString(R.string.error_server));
        } else {
            setTextError(contentAllPages, getString(R.string.error_email_forgot_pass));
        }
    }

    /**
     * Called by DownloadManager with the error of a login or a register.
     */
    public void setTextError(String textError) {
        hideLoading();
        setTextError(contentAllPages, textError);
    }

    /**
     * Stores the user as the only logged user, registers this device and opens the screen that
     * asked for the login.
     */
    private void saveUserAndRegisterDevice(final ObjectUser user) {
        realm.beginTransaction();
        realm.where(ObjectUser.class).findAll().deleteAllFromRealm();
        realm.insertOrUpdate(user);
        realm.commitTransaction();

        String uuid = getUUIDOfDevice();
        if (uuid == null) {
            // Without an id the device cannot be told apart from others, so it is not registered
            Log.e(TAG, "No id of device");
            openBeforeActivity();
            return;
        }

        ObjectDevice device = new ObjectDevice();
        device.setUUID(uuid);
        device.setModel(getModelOfDevice());
        downloadManager.insertNewDevice(user, device, new OnInsertNewDeviceListener() {
            @Override
            public void onInsertedNewDevice(Boolean inserted) {
                // The device check of the next screen tells the user about device problems
                if (inserted == null || !inserted) {
                    Log.e(TAG, "Device not registered");
                }
                openBeforeActivity();
            }
        });
    }

    private void openBeforeActivity() {
        hideLoading();
        Class next = beforeActivity != null ? beforeActivity : MainActivity.class;
        Intent intent = new Intent(this, next);
        // The notes of the user just logged in are only on the server: download them as at start
        intent.putExtra("from_splash", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void showLoading() {
        loginView.disableClicks(loginView, getString(R.string.loading), true);
    }

    private void hideLoading() {
        loginView.enabledClicks(loginView, true);
    }
}
