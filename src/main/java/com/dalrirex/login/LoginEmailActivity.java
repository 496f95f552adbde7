/*
 * Collects an email and password, checks them, and passes them to LoginView's listener before
 * closing; a dialog sends a forgot-password email the same way. The static EMAIL_USER and
 * PASS_USER hold the last values typed and prefill the fields each time the screen is created.
 * Intent extras can seed these values. onCreate wires the views, onStart plays the entry
 * animation, and onClick routes taps to the login or forgot-password handlers.
 */
package com.dalrirex.login;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrirex.customfonts.RobotoTextView;

public class LoginEmailActivity extends ParentClass implements View.OnClickListener {

    private static final String TAG = "LoginEmailActivity";
    /**
     * Static, so the last typed email outlives this instance and is shown again the next time
     * onCreate runs; null means there is nothing to prefill.
     */
    public static  String EMAIL_USER = null;
    public static String PASS_USER = null;
    private LinearLayout btnForgotPass;
    private EditText editTextEmail;
    private EditText editTextPass;
    private Button btnLogin;
    private RelativeLayout contentPage;
    private LinearLayout layoutAnimated;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        String emailDefault=getIntent().getStringExtra("email_default");
        String passDefault=getIntent().getStringExtra("pass_default");

        // Both extras must be non-empty; if only one is supplied, neither replaces the stored
        // values.
        if(!isStringNullOrEmpty(emailDefault) && !isStringNullOrEmpty(passDefault)){
            EMAIL_USER = emailDefault;
            PASS_USER = passDefault;
        }

        LoginView.isShownContents = false;
        setContentView(R.layout.activity_login_email);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(getString(R.string.enter_email));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        contentPage = (RelativeLayout)findViewById(R.id.activity_login_email);
        layoutAnimated = (LinearLayout) findViewById(R.id.layoutAnimated);


        btnForgotPass = (LinearLayout) findViewById(R.id.btn_forgot_pass);
        btnForgotPass.setOnClickListener(this);

        // fields
        editTextEmail = (EditText) findViewById(R.id.email_login);
        editTextPass = (EditText) findViewById(R.id.pass_login);

        // Prefills only when a value exists, otherwise the layout's own text stays.
        if (EMAIL_USER != null) editTextEmail.setText(EMAIL_USER);
        if (PASS_USER != null) editTextPass.setText(PASS_USER);


        btnLogin = (Button) findViewById(R.id.btn_login_email);
        btnLogin.setOnClickListener(this);

    }

    /**
     * Button login action.
     */
    private void onButtonLoginClick() {

        hideKeyboard();

        // Both checks always run, even when the email fails, so both fields can show their errors
        // at once.
        boolean isValid = true;
        String stringEmail = editTextEmail.getText().toString();
        if (!isValidEmail(stringEmail)) {
            editTextEmail.setError(getString(R.string.error_email));
            isValid = false;
        }
        // Stored even when invalid, so a reopened screen shows what the user last typed rather
        // than the older value.
        EMAIL_USER = stringEmail;

        String stringPass = editTextPass.getText().toString();
        if (isStringNullOrEmpty(stringPass)) {
            editTextPass.setError(getString(R.string.error_required_field));
            isValid = false;
        }
        PASS_USER = stringPass;

        // Only a valid pair reaches LoginView and closes the screen; on failure the activity stays
        // open with the field errors showing.
        if (isValid) {
            LoginView.alertToLoginInsertedListener(stringEmail, stringPass);
            LoginEmailActivity.this.finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs when the activity returns from the background, so the slide-in
        // animation replays each time.
        animateLayoutRightToLeft(layoutAnimated);
    }



    private void showAlertForgotPass(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_forgot_pass);
        RobotoTextView dialogButtonOk = (RobotoTextView) dialog.findViewById(R.id.ok_dialog);
        final EditText editText = (EditText) dialog.findViewById(R.id.email_forgot);

        // An invalid email keeps the dialog open with an error; a valid one notifies LoginView,
        // dismisses the dialog and finishes the activity as well.
        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stringEmail = editText.getText().toString();
                if (!isValidEmail(stringEmail)) {
                    editText.setError(getString(R.string.error_email));
                }else{
                    LoginView.alertToForgotPassListener(stringEmail);
                    dialog.dismiss();
                    LoginEmailActivity.this.finish();

                }
            }
        });
        dialog.show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        // Home still reaches super after finish(); any other item goes straight to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // A single listener serves both the forgot-password layout and the login button, so the
        // view id picks the handler; other ids are ignored.
        int id = v.getId();
        if (id == R.id.btn_forgot_pass) {
            showAlertForgotPass();
        } else if (id == R.id.btn_login_email) {
            onButtonLoginClick();
        }
    }
}
