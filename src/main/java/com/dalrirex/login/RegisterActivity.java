/*
 * Builds a registration form at run time from a list of field descriptions passed in the launching
 * intent, one inflated text box per description, and checks what was typed when the register
 * button is tapped. onCreate reads the list and either closes at once, when the list is missing or
 * empty, or calls setEditTextAdapterView to inflate the boxes. The boxes are kept in
 * arrayTextViewAdded in the same order as their descriptions in arrayTextView, and
 * onClickButtonRegister walks both lists in step. On the first field that fails it shows an error
 * and stops; if every field passes, it hands the filled descriptions to LoginView and closes.
 */
package com.dalrirex.login;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrirex.login.objects.CustomEditText;
import com.dalrirex.login.util.Consts;

import java.util.ArrayList;

public class RegisterActivity extends ParentClass implements View.OnClickListener {

    private static final String TAG = "RegisterActivity";
    private LinearLayout contentFields;
    private RelativeLayout contentPage;
    private LinearLayout layoutAnimated;
    /**
     * Boxes in the order they were inflated, one per description. The click handler pairs index i
     * here with index i in arrayTextView, so both lists must keep the same order.
     */
    private ArrayList<EditText> arrayTextViewAdded = new ArrayList<>();
    private Button btnRegister;

    /**
     * Descriptions read from the intent. On submit, each one also receives the text typed into its
     * box through setValue.
     */
    private ArrayList<CustomEditText> arrayTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Lets the window be laid out beyond the screen's normal limits.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        LoginView.isShownContents = false;
        setContentView(R.layout.activity_register);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.sign_in_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        contentPage = (RelativeLayout) findViewById(R.id.activity_login_email);
        layoutAnimated = (LinearLayout) findViewById(R.id.layoutAnimated);
        contentFields = (LinearLayout) findViewById(R.id.contentFields);
        btnRegister = (Button) findViewById(R.id.btnRegister);

        btnRegister.setOnClickListener(this);

        // The caller must put the list with this same key as a parcelable array list, or this
        // returns null and the screen closes.
        arrayTextView = getIntent().getParcelableArrayListExtra(Consts.ARRAY_TEXT_VIES);

        // With no descriptions there is nothing to show, so the activity closes without inflating
        // anything.
        if (arrayTextView != null && arrayTextView.size() != 0) {
           setEditTextAdapterView();
        } else {
            Log.e(TAG, "Array Vacío");
            finish();
        }

    }


    private void setEditTextAdapterView() {
        if (arrayTextView == null || arrayTextView.size() == 0) { return; }

        LayoutInflater inflater = LayoutInflater.from(this);
        int position = 0;

        for (CustomEditText customEditText : arrayTextView) {

            // With no parent given, the layout attributes on the item's root are not applied;
            // addView below gives the item the container's default parameters.
            View inflatedLayout = inflater.inflate(R.layout.list_item_field_register, null, false);
            EditText editTextCustom = (EditText) inflatedLayout.findViewById(R.id.editTextCustom);
            editTextCustom.setHint(customEditText.getHintEditText());
            // The tag holds the field's index in the description list.
            editTextCustom.setTag(position);
            // Each field its own id, the same on every creation, so a recreated screen gives each
            // field back its own text.
            editTextCustom.setId(position + 1);
            // Adds the text class to the description's own bits. For example, the default
            // description's TYPE_TEXT_FLAG_CAP_SENTENCES (0x4000) becomes 0x4001, a text box that
            // capitalises sentences.
            editTextCustom.setInputType(InputType.TYPE_CLASS_TEXT | customEditText.getTypeEditText());
            contentFields.addView(inflatedLayout);
            arrayTextViewAdded.add(editTextCustom);
            position++;
        }
    }

    private void onClickButtonRegister() {

        hideKeyboard();

        // If either list is empty, nothing is checked or sent, and the screen stays open.
        if (arrayTextViewAdded == null || arrayTextViewAdded.size() == 0) { return;}
        if (arrayTextView == null || arrayTextView.size() == 0) { return;}

        Boolean result = true;
        ArrayList<CustomEditText> arrayValues = new ArrayList<>();
        int position = 0;


        for (EditText editText : arrayTextViewAdded) {
            // The index follows the box loop. Both lists were filled from the same descriptions,
            // so each box has a matching description.
            CustomEditText myTextView = arrayTextView.get(position);

            if (myTextView != null) {

                String value = editText.getText().toString();

                // Fields that are not required skip every check and are stored as typed, even when
                // empty.
                if (myTextView.isRequired()) {

                    // The type's variation decides the check, with or without the text class and
                    // flags.
                    if ((myTextView.getTypeEditText() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                        if (!isValidEmail(value)) {
                            editText.setError(getString(R.string.error_email));
                            result = false;
                            break;
                        }
                    } else if  ((myTextView.getTypeEditText() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD && !myTextView.isRpass()) {
                        // Applies only to a pass field, since repeat fields skip this branch. Any
                        // value shorter than LoginView.DEFAULT_LENGTH_PASS is rejected.
                        if (value.length() < LoginView.DEFAULT_LENGTH_PASS) {
                            editText.setError(getString(R.string.min_characters_0) + " " + LoginView.DEFAULT_LENGTH_PASS + " " + getString(R.string.min_characters_1));
                            result = false;
                            break;
                        }
                    } else {

                        if (isStringNullOrEmpty(value)) {
                            editText.setError(getString(R.string.error_required_field));
                            result = false;
                            break;
                        }

                        // Compares against the value already stored on the field marked pass. The
                        // loop stores values in list order, so that field must come before this
                        // one to hold this tap's text. A repeated password field comes here
                        // whatever its type: the matching pass field had the length check.
                        if (myTextView.isRpass()) {
                            String rPass = value;
                            String pass = "";
                            // If several descriptions are marked pass, the last one wins. If none
                            // is, pass stays empty, and the non-empty repeat value fails the
                            // comparison.
                            for (CustomEditText editTextPass : arrayTextView) {
                                if (editTextPass.isPass()) {
                                    pass = editTextPass.getValue();
                                }
                            }

                            if (! rPass.equals(pass) ) {
                                editText.setError(getString(R.string.error_rpass));
                                result = false;
                                break;
                            }

                        }
                    }
                }

                // The value is stored on the shared description object, which is how the repeat
                // check above can see the pass field's text. arrayValues holds these same objects.
                myTextView.setValue(value);
                arrayValues.add(myTextView);
            } else {
                // A null description ends the loop without clearing result, so the fields
                // collected up to that point are still sent.
                break;
            }
            position++;
        }


        // When a check fails, the screen stays open, and only the first failing box shows an
        // error.
        if (result) {

            LoginView.alertToRegisterInsertedListener(arrayValues);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including when the screen comes back from the background.
        animateLayoutRightToLeft(layoutAnimated);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        // The Up/Home case also falls through to the superclass after closing.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {

        // Only the register button is routed here.
        if (v.getId() == R.id.btnRegister) {
            onClickButtonRegister();
        }
    }
}
