/*
 * Tests the login module's register, email login, forgot-password, Facebook and Google flows, each
 * reached from the login-required panel of an app screen or from a bare LoginActivity. Accounts
 * are created on the stub server with the same MD5 hex hash that the app is expected to store.
 * Error branches are forced by wrong input, by servers from answering with fixed bodies, or by a
 * port with nothing listening. openLogin and newLogin remember the screen in lastLogin, which
 * assertSnack then searches for the expected message. storedUser checks that exactly one user
 * ended up in Realm.
 */
package com.dalrirex.virtualdiary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrirex.login.LoginEmailActivity;
import com.dalrirex.login.LoginView;
import com.dalrirex.login.RegisterActivity;
import com.dalrirex.virtualdiary.objects.ObjectUser;
import com.dalrirex.virtualdiary.util.ServiceHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.security.MessageDigest;

import io.realm.Realm;
import okhttp3.MultipartBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Register, the email login, forgot password, Facebook and Google, from the launcher's login
 * panel, and their error branches.
 */
public class LoginTest extends AppTestCase {
    private static final String EMAIL = "ana@example.com";
    /**
     * Written as the secure Android id before each test. The email login test later expects this
     * id in the server's list of the account's devices.
     */
    private static final String DEVICE = "device-login-1";

    @Before
    public void setDeviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    @Test
    public void registerChecksTheFieldsThenCreatesTheAccountAndLogsIn() throws Exception {
        LoginActivity login = openLogin(startFromSplash());
        RegisterActivity register = openRegister(login);

        // The errorAt index follows the field order Ana, Lopez, email, password and repeat, so 2
        // is the email field, 3 the password and 4 the repeat.
        assertEquals(login.getString(R.string.error_email), typeRegister(register, "ana@example", "secret1", "secret1", 2));
        // "short" has 5 characters. The expected message combines min_characters_0, " 6 " and
        // min_characters_1, a minimum of six.
        assertEquals(login.getString(R.string.min_characters_0) + " 6 " + login.getString(R.string.min_characters_1),
                typeRegister(register, EMAIL, "short", "short", 3));
        assertEquals(login.getString(R.string.error_rpass), typeRegister(register, EMAIL, "secret1", "secret2", 4));
        assertFalse(register.isFinishing());
        // With valid fields the register screen finishes at once. Creating the account and logging
        // in continue behind it until the login screen finishes.
        typeRegister(register, EMAIL, "secret1", "secret1", 0);
        assertTrue(register.isFinishing());

        waitFor(login::isFinishing);
        ObjectUser user = storedUser();
        assertEquals("Ana Lopez", user.getNameLastName());
        assertEquals(md5("secret1"), user.getPass());
        // After registering, the login screen is expected to open MainActivity, the screen whose
        // panel started it.
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        // The server keeps the same hash: it logs the account in with it
        assertEquals(1, new JSONObject(post("user/login", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("username", EMAIL).addFormDataPart("password", md5("secret1")))).getInt("Success"));
    }

    @Test
    public void emailLoginRegistersTheDeviceAndReturnsToTheScreenThatAsked() throws Exception {
        createAccount(EMAIL, "secret1");
        MainActivity main = startFromSplash();
        // Reminders are opened from the drawer, and their panel leads to login. The test then
        // expects login to return to ReminderActivity rather than MainActivity.
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_reminder));
        ReminderActivity reminders = Robolectric.buildActivity(ReminderActivity.class, next(main)).setup().get();
        LoginActivity login = openLogin(reminders);

        // A malformed email is refused on its field and the screen stays open. Retyping it and
        // tapping again is enough to proceed.
        LoginEmailActivity screen = typeLogin(login, "ana@example", "secret1");
        assertEquals(login.getString(R.string.error_email), ((EditText) screen.findViewById(R.id.email_login)).getError().toString());
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.email_login)).setText(EMAIL);
        screen.findViewById(R.id.btn_login_email).performClick();
        assertTrue(screen.isFinishing());

        waitFor(login::isFinishing);
        ObjectUser user = storedUser();
        assertEquals(EMAIL, user.getEmail());
        assertEquals(md5("secret1"), user.getPass());
        assertEquals(ReminderActivity.class.getName(), next(login).getComponent().getClassName());
        // Asks the stub server for the account's devices and expects DEVICE among them, which
        // shows the login registered this device.
        assertTrue(new ServiceHandler().makeServiceCall(server.getApiRoot() + "user/gettotalofdevices/" + user.getIduser(), 1, null).contains(DEVICE));
    }

    @Test
    public void loginAndRegisterErrorsGiveTheirMessage() throws Exception {
        createAccount(EMAIL, "secret1");
        // The account exists but the password differs, which gives error_bad_username_pass.
        typeLogin(newLogin(), EMAIL, "wrong11");
        assertSnack(R.string.error_bad_username_pass);

        // Registering an email that already has an account gives error_email_registered.
        typeRegister(openRegister(newLogin()), EMAIL, "secret1", "secret1", 0);
        assertSnack(R.string.error_email_registered);

        // Every path answers Success -1, which must give error_activated_account. Stopping the
        // server frees its port before the next one repoints the app.
        HttpServer inactive = answering(path -> "{\"Success\":-1}");
        typeLogin(newLogin(), EMAIL, "secret1");
        assertSnack(R.string.error_activated_account);
        inactive.stop(0);

        // The email is free, but the account's creation gets no JSON back
        HttpServer broken = answering(path -> path.endsWith("checkfield") ? "{\"Success\":1}" : "Service unavailable");
        typeRegister(openRegister(newLogin()), "new@example.com", "secret1", "secret1", 0);
        assertSnack(R.string.error_unknown);
        broken.stop(0);

        // Opening a socket on a free port and closing it leaves a URL with nothing listening, so
        // the connection fails and the app must show error_server.
        ServerSocket closed = new ServerSocket(0);
        DownloadManager.URL_SERVER_ROOT = "http://127.0.0.1:" + closed.getLocalPort() + "/api/v1/";
        closed.close();
        typeLogin(newLogin(), EMAIL, "secret1");
        assertSnack(R.string.error_server);
        // None of the failed attempts may leave a stored user behind.
        assertNull(Realm.getDefaultInstance().where(ObjectUser.class).findFirst());
    }

    @Test
    public void forgotPasswordSendsTheEmailOfAnAccount() throws Exception {
        createAccount(EMAIL, "secret1");
        LoginActivity login = openLogin(startFromSplash());
        // An incomplete email is refused on the dialog's field and the dialog stays open.
        Dialog dialog = forgot(login, "ana@");
        assertEquals(login.getString(R.string.error_email), ((EditText) dialog.findViewById(R.id.email_forgot)).getError().toString());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.email_forgot)).setText(EMAIL);
        dialog.findViewById(R.id.ok_dialog).performClick();
        assertFalse(dialog.isShowing());
        assertSnack(R.string.email_forgot_pass_sent);

        // An email with no account gives error_email_forgot_pass.
        forgot(login, "nobody@example.com");
        assertSnack(R.string.error_email_forgot_pass);
    }

    @Test
    public void facebookLoginStoresTheSocialAccount() throws Exception {
        LoginActivity login = openLogin(startFromSplash());
        login.findViewById(R.id.login_button_facebook).performClick();
        Intent signIn = next(login);
        // The Facebook button is expected to start an intent with this action.
        assertEquals("com.facebook.login.SIGN_IN", signIn.getAction());
        // Returns RESULT_OK with extras keyed id, first_name, last_name and email. The stored user
        // must then carry the combined name and the social id.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "fb-7")
                .putExtra("first_name", "Ana").putExtra("last_name", "Lopez").putExtra("email", EMAIL));

        waitFor(login::isFinishing);
        ObjectUser user = storedUser();
        assertEquals(EMAIL, user.getEmail());
        assertEquals("Ana Lopez", user.getNameLastName());
        assertEquals("fb-7", user.getIdFBOrGoogle());
        assertTrue(user.isLoginFacebookGoogle());
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void googleLoginStoresTheSocialAccountAndACancelShowsAnError() throws Exception {
        LoginActivity login = openLogin(startFromSplash());
        login.findViewById(R.id.login_button_google).performClick();
        // A cancelled Google sign-in must show error_login and leave the login screen usable for a
        // second try.
        shadowOf(login).receiveResult(googleSignIn(login), Activity.RESULT_CANCELED, null);
        assertSnack(R.string.error_login);

        login.findViewById(R.id.login_button_google).performClick();
        // Google's result uses display_name as a single name, unlike Facebook's two name extras.
        shadowOf(login).receiveResult(googleSignIn(login), Activity.RESULT_OK, new Intent().putExtra("id", "g-9")
                .putExtra("email", EMAIL).putExtra("display_name", "Ana Lopez"));

        waitFor(login::isFinishing);
        ObjectUser user = storedUser();
        assertEquals(EMAIL, user.getEmail());
        assertEquals("Ana Lopez", user.getNameLastName());
        assertEquals("g-9", user.getIdFBOrGoogle());
    }

    // ---------- Steps

    private LoginActivity lastLogin;

    /** Taps the login button of the login-required panel of a screen. */
    private LoginActivity openLogin(Activity screen) {
        screen.findViewById(R.id.btnIntentLogin).performClick();
        // lastLogin is updated here so assertSnack checks the screen opened most recently.
        return lastLogin = Robolectric.buildActivity(LoginActivity.class, next(screen)).setup().get();
    }

    private LoginActivity newLogin() {
        // Builds a LoginActivity with no intent, for the error cases that need no calling screen.
        return lastLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private RegisterActivity openRegister(LoginActivity login) {
        login.findViewById(R.id.btn_to_register).performClick();
        return Robolectric.buildActivity(RegisterActivity.class, next(login)).setup().get();
    }

    /** Fills the register form of Ana Lopez, taps register and returns the error of field errorAt. */
    private String typeRegister(RegisterActivity register, String email, String pass, String rPass, int errorAt) {
        // The order of these values matches the integer tags 0 to 4 read by field.
        String[] values = {"Ana", "Lopez", email, pass, rPass};
        LinearLayout fields = (LinearLayout) register.findViewById(R.id.contentFields);
        for (int i = 0; i < values.length; i++) {
            // Clearing earlier errors makes the returned error come from this tap only, since each
            // call reuses the same screen.
            field(fields, i).setError(null);
            field(fields, i).setText(values[i]);
        }
        register.findViewById(R.id.btnRegister).performClick();
        CharSequence error = field(fields, errorAt).getError();
        // Returns null when that field shows no error, as on a valid form.
        return error == null ? null : error.toString();
    }

    private EditText field(LinearLayout fields, int i) {
        // findViewWithTag compares with equals, so the fields need Integer tags for the boxed
        // index to match.
        return (EditText) fields.findViewWithTag(i);
    }

    /** Opens the email login screen, types the pair and taps log in. */
    private LoginEmailActivity typeLogin(LoginActivity login, String email, String pass) {
        LoginEmailActivity screen = openEmailLogin(login);
        ((EditText) screen.findViewById(R.id.email_login)).setText(email);
        ((EditText) screen.findViewById(R.id.pass_login)).setText(pass);
        screen.findViewById(R.id.btn_login_email).performClick();
        return screen;
    }

    /** Opens the forgot password dialog of the email login screen, types the email and taps OK. */
    private Dialog forgot(LoginActivity login, String email) {
        openEmailLogin(login).findViewById(R.id.btn_forgot_pass).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email_forgot)).setText(email);
        // The dialog is returned so callers can check its field error and whether it is still
        // showing.
        dialog.findViewById(R.id.ok_dialog).performClick();
        return dialog;
    }

    private LoginEmailActivity openEmailLogin(LoginActivity login) {
        login.findViewById(R.id.btn_to_login).performClick();
        return Robolectric.buildActivity(LoginEmailActivity.class, next(login)).setup().get();
    }

    private Intent next(Activity activity) {
        // Fails the test at once if the activity started nothing, instead of failing later on a
        // null intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** The sign-in intent that the Google button started for result. */
    private Intent googleSignIn(LoginActivity login) {
        // The Google button starts its intent for a result. Checking REQUEST_CODE_GOOGLE makes
        // sure the result fed back is routed to the Google branch.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginView.REQUEST_CODE_GOOGLE, signIn.requestCode);
        return signIn.intent;
    }

    /** Waits until the last login screen shows the message (a snackbar) with its loading gone. */
    private void assertSnack(int message) throws Exception {
        String text = lastLogin.getString(message);
        // A snackbar's text sits somewhere in the window's view tree, so the whole decor view is
        // searched until the text appears or waitFor times out.
        waitFor(() -> hasText(lastLogin.getWindow().getDecorView(), text));
        assertFalse(lastLogin.isFinishing());
        // A finished request must also hide the loading view inside loginView.
        assertEquals(View.GONE, lastLogin.findViewById(R.id.loginView).findViewById(R.id.contentLoading).getVisibility());
    }

    /**
     * Depth-first search that returns true at the first TextView whose text equals the given
     * string exactly.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private ObjectUser storedUser() {
        // Exactly one stored user is required, so duplicated users would fail here.
        assertEquals(1, Realm.getDefaultInstance().where(ObjectUser.class).findAll().size());
        ObjectUser user = Realm.getDefaultInstance().where(ObjectUser.class).findFirst();
        assertNotNull(user.getIduser());
        return user;
    }

    private void createAccount(String email, String pass) throws Exception {
        // The account is created with the MD5 hash of the password, the same hash the login tests
        // expect the app to send and store.
        post("user/createaccount", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("Form_Name", "Ana Lopez").addFormDataPart("Form_Telephone", "")
                .addFormDataPart("Form_Email", email).addFormDataPart("Form_PassW", md5(pass))
                .addFormDataPart("Form_Country", "Spain"));
    }

    static String md5(String s) throws Exception {
        // BigInteger(1, ...) reads the digest as a positive number, which drops leading zero
        // bytes. %032x pads back to 32 hex digits, so a digest starting with byte 00 still gives a
        // 32-character string.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())));
    }
}
