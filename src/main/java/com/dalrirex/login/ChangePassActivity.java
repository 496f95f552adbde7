package com.dalrirex.login;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

/**
 * ChangePassActivity es la pantalla del usuario donde se le permite cambiar la contraseña de su usuario
 */
public class ChangePassActivity extends ParentClass implements View.OnClickListener {


    private Button btnChangePass;
    private ViewGroup contentPage;
    private ScrollView scrollView;
    private RelativeLayout contentLoading;
    private CircularProgressView progressView;
    private EditText pass;
    private EditText rpass;
    private EditText passActually;
    private LinearLayout sandboxLayout;

    /**
     * onCreate es el metodo que inicializa los elementos de la vista.
     *
     * @param savedInstanceState es el estado guardado de la actividad.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.change_pass));


        sandboxLayout = (LinearLayout) findViewById(R.id.contentSandBox);
        // The static flag is read once at creation. Here it reveals a banner, and a submission
        // in sandbox mode does not reach the listener.
        if (AccountView.sandBoxEnabled) {
            sandboxLayout.setVisibility(View.VISIBLE);
        }

        btnChangePass = (Button) findViewById(R.id.changePass);
        contentPage = (RelativeLayout) findViewById(R.id.contentChangePass);
        passActually = (EditText) findViewById(R.id.pass_actually);
        pass = (EditText) findViewById(R.id.pass_new);
        rpass = (EditText) findViewById(R.id.r_pass_new);
        scrollView = (ScrollView) findViewById(R.id.scrollRegister);
        contentLoading = (RelativeLayout) findViewById(R.id.contentLoading);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        btnChangePass.setOnClickListener(this);
    }

    /**
     * Limpia todos los campos de la pantalla
     */
    private void clearForm() {
        passActually.setText("");
        pass.setText("");
        rpass.setText("");
    }


    /**
     * Metodo que representa el onClick en la vista
     *
     * @param v es la vista a la cual se le ha hecho el click
     */
    @Override
    public void onClick(View v) {

        // Only TextView subclasses, such as the Button, are handled.
        if (!(v instanceof TextView)) {
            return;
        }

        // Hides the keyboard from whichever view has focus. This is skipped when nothing has
        // focus.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if (v.getId() == R.id.changePass) {
            boolean valid = true;
            // Passwords are taken as typed, spaces included, as register and login take them.
            String stringPassActually = passActually.getText().toString();
            if (!isValidPassword(stringPassActually)) {
                passActually.setError(getString(R.string.error_required_field));
                valid = false;
            }

            String stringPass = pass.getText().toString();
            if (!isValidPassword(stringPass)) {
                pass.setError(getString(R.string.error_required_field));
                // An empty new password returns at once, so the repeat field is not checked in
                // that case.
                return;
            }
            // The minimum comes from LoginView.DEFAULT_LENGTH_PASS, and the message reads
            // min_characters_0, then N, then min_characters_1.
            if (stringPass.length() < LoginView.DEFAULT_LENGTH_PASS) {
                pass.setError(getString(R.string.min_characters_0) + " " + LoginView.DEFAULT_LENGTH_PASS + " " + getString(R.string.min_characters_1));
                valid = false;
            }

            String stringRpass = rpass.getText().toString();
            if (!isValidPassword(stringRpass)) {
                rpass.setError(getString(R.string.error_required_field));
                valid = false;

            }
            // A mismatch is flagged on the repeat field, even when both fields are otherwise
            // valid.
            if (!stringPass.equals(stringRpass)) {
                rpass.setError(getString(R.string.error_rpass));
                valid = false;
            }

            if (valid) {
                // The form is cleared before the listener receives the current and new passwords
                // and the screen closes.
                clearForm();
                if (!AccountView.sandBoxEnabled) AccountView.alertToChangePassListener(stringPassActually, stringPass);
                finish();
            }
        }
    }


    /**
     * Método para usar el boton para atras del dispositivo para la navegacion entre las vistas
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Método general para saber si un String es valido o no
     *
     * @param pass String para validarlo
     * @return True si el String es correcto, False si es null, vacío o un solo espacio
     */
    private boolean isValidPassword(String pass) {
        return (pass != null && !pass.equals("") && !pass.equals(" "));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
