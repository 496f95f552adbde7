/*
 * Drives the login library's LoginView and AccountView inside the app's LoginActivity and
 * MyAccountActivity, setting listeners as a caller would and checking what reaches them.
 * accountView() logs a user in and starts My account, keeping the activity in the account field
 * that the tests then use for clicks and for the intents it started. Change address and change
 * password open their own screens, which the tests build from those intents. Changes made in a
 * dialog are read through ShadowDialog's latest dialog.
 */
package com.dalrirex.login;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrirex.login.objects.CustomEditText;
import com.dalrirex.login.objects.CustomFieldsAccount;
import com.dalrirex.virtualdiary.AppTestCase;
import com.dalrirex.virtualdiary.LoginActivity;
import com.dalrirex.virtualdiary.MyAccountActivity;
import com.dalrirex.virtualdiary.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login library's calls that the app does not make: terms and conditions, change address and
 * sandbox mode, made on the app's own LoginView and AccountView as a caller would.
 */
public class LoginLibraryTest extends AppTestCase {

    @Test
    public void termsAndConditionsShowTheTextAndCallTheListener() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginView loginView = (LoginView) login.findViewById(R.id.loginView);
        TextView terms = (TextView) login.findViewById(R.id.termsConditions);
        List<String> clicks = new ArrayList<>();
        loginView.setOnTermsConditionsClickListener(() -> clicks.add("terms"));

        loginView.setTermsAndConditionsDefault("<b>Diary</b>", "#ffffff");
        // The default text puts the given name between two string resources joined by spaces; the
        // bold tags are rendered, not shown as text.
        assertEquals(login.getString(R.string.termsAndConditions_0) + " Diary " + login.getString(R.string.termsAndConditions_1),
                terms.getText().toString());
        terms.performClick();
        // With setTermsAndConditions the whole HTML string becomes the text; the font tag gives
        // color but does not appear.
        loginView.setTermsAndConditions("<font color='#ff0000'>I </font>accept the terms");
        assertEquals("I accept the terms", terms.getText().toString());
        terms.performClick();
        // Both taps reach the listener, so it stays set when the text is replaced.
        assertEquals(2, clicks.size());
    }

    @Test
    public void changeAddressChecksTheFieldsAndHandsTheValues() throws Exception {
        AccountView accountView = accountView();
        List<CustomEditText> changed = new ArrayList<>();
        accountView.setOnChangeAddressListener(changed::addAll);
        ArrayList<CustomEditText> fields = new ArrayList<>();
        // Street is built with true as its third argument and City with false; only Street then
        // reports the required-field error.
        fields.add(new CustomEditText("Street", InputType.TYPE_CLASS_TEXT, true, false, false));
        fields.add(new CustomEditText("City", InputType.TYPE_CLASS_TEXT, false, false, false));
        accountView.setChangeAddress(true, fields);

        account.findViewById(R.id.buttonChangeAddress).performClick();
        ActivityController<ChangeAddressActivity> controller = Robolectric.buildActivity(ChangeAddressActivity.class,
                shadowOf(account).getNextStartedActivity()).setup();
        ChangeAddressActivity screen = controller.get();
        field(screen, 1).setText("Madrid");
        screen.findViewById(R.id.changeAddress).performClick();
        assertEquals(screen.getString(R.string.error_required_field), field(screen, 0).getError().toString());
        // With a required field empty, the listener is not called.
        assertTrue(changed.isEmpty());

        // Each field keeps its own text when the screen is rotated
        field(screen, 0).setText("Main Street 1");
        screen = controller.recreate().get();
        assertEquals("Main Street 1", field(screen, 0).getText().toString());
        assertEquals("Madrid", field(screen, 1).getText().toString());
        screen.findViewById(R.id.changeAddress).performClick();
        // With both fields filled, the screen finishes and hands the values to the listener in
        // field order.
        assertTrue(screen.isFinishing());
        assertEquals("Main Street 1", changed.get(0).getValue());
        assertEquals("Madrid", changed.get(1).getValue());
    }

    @Test
    public void anEmailFieldWithTheTextClassNeedsAnEmail() throws Exception {
        AccountView accountView = accountView();
        List<String> changed = new ArrayList<>();
        accountView.setOnChangeDataListener((position, value) -> changed.add(value));
        ArrayList<CustomFieldsAccount> fields = new ArrayList<>();
        fields.add(new CustomFieldsAccount("@", new CustomEditText("Email",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, true, false, false)));
        accountView.setFieldsAccount(account, fields);

        account.findViewById(R.id.contentItemAccount).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText value = (EditText) dialog.findViewById(R.id.value_change);
        value.setText("ana@example");
        dialog.findViewById(R.id.ok_dialog).performClick();
        assertEquals(account.getString(R.string.error_email), value.getError().toString());
        // An address with no domain ending is rejected and the dialog stays open.
        assertTrue(dialog.isShowing());
        value.setText("ana@example.com");
        dialog.findViewById(R.id.ok_dialog).performClick();
        // Only the valid value reaches the listener.
        assertEquals("[ana@example.com]", changed.toString());
    }

    @Test
    public void sandboxKeepsEveryChangeFromTheListenersAndSaysSo() throws Exception {
        AccountView accountView = accountView();
        List<String> calls = new ArrayList<>();
        accountView.setOnChangeDataListener((position, value) -> calls.add("data"));
        accountView.setOnChangePassListener((oldPass, newPass) -> calls.add("pass"));
        accountView.setOnChangeAddressListener(values -> calls.add("address"));
        ArrayList<CustomEditText> fields = new ArrayList<>();
        fields.add(new CustomEditText("Street", InputType.TYPE_CLASS_TEXT, true, false, false));
        accountView.setChangeAddress(true, fields);
        accountView.enableSandBox(true);
        try {
            account.findViewById(R.id.buttonChangeAddress).performClick();
            // In sandbox the change address button starts no screen and shows the sandboxActive
            // snackbar instead.
            assertNull(shadowOf(account).getNextStartedActivity());
            waitFor(() -> account.findViewById(R.id.snackbar_text) != null);
            assertEquals(account.getString(R.string.sandboxActive),
                    ((TextView) account.findViewById(R.id.snackbar_text)).getText().toString());

            account.findViewById(R.id.contentItemAccount).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.value_change)).setText("Other Name");
            dialog.findViewById(R.id.ok_dialog).performClick();
            assertFalse(dialog.isShowing());

            account.findViewById(R.id.buttonChangePass).performClick();
            ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class,
                    shadowOf(account).getNextStartedActivity()).setup().get();
            // Change password still opens, with its sandbox notice visible.
            assertEquals(View.VISIBLE, change.findViewById(R.id.contentSandBox).getVisibility());
            ((EditText) change.findViewById(R.id.pass_actually)).setText("secret1");
            ((EditText) change.findViewById(R.id.pass_new)).setText("secret22");
            ((EditText) change.findViewById(R.id.r_pass_new)).setText("secret22");
            change.findViewById(R.id.changePass).performClick();
            assertTrue(change.isFinishing());
            // None of the three listeners was called for any change.
            assertTrue(calls.isEmpty());
        } finally {
            // Sandbox is turned back off whatever the outcome of the test.
            accountView.enableSandBox(false);
        }
    }

    /**
     * Set by accountView(); the tests click its views and read the intents it started.
     */
    private MyAccountActivity account;

    private EditText field(ChangeAddressActivity screen, int position) {
        // Fields are found by their position tag within contentItemsAddress, so the index is the
        // order of the list passed to setChangeAddress.
        return (EditText) screen.findViewById(R.id.contentItemsAddress).findViewWithTag(position);
    }

    /** The AccountView of My account, with a logged user. */
    private AccountView accountView() throws Exception {
        loginUser("ana@example.com", "secret1", false);
        account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        return (AccountView) account.findViewById(R.id.accountView);
    }
}
