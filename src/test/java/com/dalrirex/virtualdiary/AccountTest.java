/*
 * Runs My account flows against the test server of AppTestCase, reaching each screen as a user
 * would and building it from the intent the previous one started. Results are checked in three
 * places: the screen, the user and notes stored in Realm, and the server's own record, which
 * serverUser reads with a fresh login. Server work finishes later, so checks wait with waitFor,
 * and dialogs are read through ShadowDialog. Passwords are compared as LoginTest.md5 hashes, the
 * form in which they are stored and sent.
 */
package com.dalrirex.virtualdiary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrirex.login.ChangePassActivity;
import com.dalrirex.virtualdiary.objects.ObjectNotes;
import com.dalrirex.virtualdiary.objects.ObjectUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;
import okhttp3.MultipartBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My account (drawer > settings > My account): change password and name, and closing the session
 * from the drawer and from My account.
 */
public class AccountTest extends AppTestCase {
    private static final String EMAIL = "ana@example.com";

    @Test
    public void myAccountChangesThePasswordThenTheName() throws Exception {
        loginUser(EMAIL, "secret1", false);
        MyAccountActivity account = openMyAccount();

        // A wrong current password: the server gives no token, so nothing changes
        account.findViewById(R.id.buttonChangePass).performClick();
        ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class, next(account)).setup().get();
        typePasswords(change, "wrong11", "secret22", "secret22", R.id.pass_new);
        waitFor(() -> account.findViewById(R.id.snackbar_text) != null);
        // A wrong current password shows error_unknown, leaves the stored hash as it was, and the
        // server still accepts the old password.
        assertEquals(account.getString(R.string.error_unknown), ((TextView) account.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals(LoginTest.md5("secret1"), storedUser().getPass());
        assertEquals(1, serverUser("secret1").getInt("Success"));

        account.findViewById(R.id.buttonChangePass).performClick();
        change = Robolectric.buildActivity(ChangePassActivity.class, next(account)).setup().get();
        // "short" has 5 characters, below the minimum of 6, so the error goes on the new password
        // field; its text is two resources around " 6 ".
        assertEquals(change.getString(R.string.min_characters_0) + " 6 " + change.getString(R.string.min_characters_1),
                typePasswords(change, "secret1", "short", "short", R.id.pass_new));
        // A mismatched repeat puts its error on the repeat field, and neither error finishes the
        // screen.
        assertEquals(change.getString(R.string.error_rpass), typePasswords(change, "secret1", "secret22", "secret23", R.id.r_pass_new));
        assertFalse(change.isFinishing());
        typePasswords(change, "secret1", "secret22", "secret22", R.id.pass_new);
        assertTrue(change.isFinishing());
        // The screen finishes at once, but the stored hash changes only after the server answers,
        // hence the wait.
        waitFor(() -> LoginTest.md5("secret22").equals(storedUser().getPass()));
        assertEquals(1, serverUser("secret22").getInt("Success"));

        // Same visit: the token is now asked with the new password
        account.findViewById(R.id.contentItemAccount).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.value_change)).setText("Ana Maria Lopez");
        dialog.findViewById(R.id.ok_dialog).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> "Ana Maria Lopez".equals(storedUser().getNameLastName()));
        assertEquals("Ana Maria Lopez", ((TextView) account.findViewById(R.id.value_account)).getText().toString());
        // The new name appears on screen, in Realm and on the server, read with the new password.
        assertEquals("Ana Maria Lopez", serverUser("secret22").getJSONObject("Result").getString("Name"));
    }

    @Test
    public void facebookAndGoogleAccountsChangeTheirNameAndLogInAgain() throws Exception {
        // The Facebook profile gives first and last names, the Google one a single display name.
        Intent[] profiles = {
                new Intent().putExtra("id", "fb-7").putExtra("first_name", "Ana").putExtra("last_name", "Lopez").putExtra("email", EMAIL),
                new Intent().putExtra("id", "g-9").putExtra("display_name", "Luis Gil").putExtra("email", "luis@example.com")};
        int[] buttons = {R.id.login_button_facebook, R.id.login_button_google};
        for (int i = 0; i < buttons.length; i++) {
            String name = "New Name " + i;
            socialLogin(buttons[i], profiles[i]);
            MyAccountActivity account = openMyAccount();
            account.findViewById(R.id.contentItemAccount).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.value_change)).setText(name);
            dialog.findViewById(R.id.ok_dialog).performClick();
            waitFor(() -> name.equals(storedUser().getNameLastName()));
            socialLogin(buttons[i], profiles[i]);    // again: the server gives the new name
            // The stored name is the changed one, not the name in the profile.
            assertEquals(name, storedUser().getNameLastName());
        }
    }

    @Test
    public void closeSessionFromTheDrawerAndFromMyAccount() throws Exception {
        ObjectUser user = loginUser(EMAIL, "secret1", false);
        // The note exists only on the server, so a stored count of 1 shows it was downloaded after
        // the app started.
        addServerNote(user, "Mine", "not for the next account", 0);
        MainActivity main = startFromSplash();
        waitFor(() -> storedNotes() == 1);
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_close_session));
        confirm();
        assertNull(Realm.getDefaultInstance().where(ObjectUser.class).findFirst());
        assertEquals(0, storedNotes());
        // Closing removes the user and the notes from Realm and starts MainActivity.
        assertEquals(MainActivity.class.getName(), next(main).getComponent().getClassName());

        loginUser(EMAIL, "secret1", false);
        MyAccountActivity account = openMyAccount();
        // After logging in again, the server note is downloaded again before My account closes the
        // session.
        waitFor(() -> storedNotes() == 1);
        account.findViewById(R.id.buttonCloseSession).performClick();
        confirm();
        assertNull(Realm.getDefaultInstance().where(ObjectUser.class).findFirst());
        assertEquals(0, storedNotes());
        // Closing from My account also finishes that screen.
        assertTrue(account.isFinishing());
        assertEquals(MainActivity.class.getName(), next(account).getComponent().getClassName());
    }

    /** Launcher > drawer's settings > My account. */
    private MyAccountActivity openMyAccount() throws Exception {
        MainActivity main = startFromSplash();
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_settings));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next(main)).setup().get();
        settings.findViewById(R.id.settingsMyAccount).performClick();
        return Robolectric.buildActivity(MyAccountActivity.class, next(settings)).setup().get();
    }

    /** Logged out, launcher > login > the sign-in button, whose screen hands back the profile. */
    private void socialLogin(int button, Intent profile) throws Exception {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Removing the stored user first makes the launcher show the login button.
        realm.where(ObjectUser.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        MainActivity main = startFromSplash();
        main.findViewById(R.id.btnIntentLogin).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(main)).setup().get();
        login.findViewById(button).performClick();
        // The sign-in button starts a screen for a result; the test answers it with RESULT_OK and
        // the profile, as that screen would.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, profile);
        // The login screen finishes once the server has accepted the profile.
        waitFor(login::isFinishing);
    }

    /** Types the three passwords, taps change and returns the error of the field errorAt. */
    private String typePasswords(ChangePassActivity change, String actual, String pass, String rPass, int errorAt) {
        int[] ids = {R.id.pass_actually, R.id.pass_new, R.id.r_pass_new};
        String[] values = {actual, pass, rPass};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) change.findViewById(ids[i])).setError(null);
            ((EditText) change.findViewById(ids[i])).setText(values[i]);
        }
        change.findViewById(R.id.changePass).performClick();
        CharSequence error = ((EditText) change.findViewById(errorAt)).getError();
        // Errors are cleared before each try, so this is the error of this tap only, or null if
        // the field has none.
        return error == null ? null : error.toString();
    }

    /** Taps yes in the close session dialog. */
    private void confirm() {
        // Idling before lets the dialog show; idling after lets the work started by yes run.
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_dialog).performClick();
        idle();
    }

    private Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private ObjectUser storedUser() {
        return Realm.getDefaultInstance().where(ObjectUser.class).findFirst();
    }

    private int storedNotes() {
        return Realm.getDefaultInstance().where(ObjectNotes.class).findAll().size();
    }

    private JSONObject serverUser(String pass) throws Exception {
        // Posts a login form with the hashed password and returns the parsed answer, from which
        // Success and Result.Name are read.
        return new JSONObject(post("user/login", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("username", EMAIL).addFormDataPart("password", LoginTest.md5(pass))));
    }
}
