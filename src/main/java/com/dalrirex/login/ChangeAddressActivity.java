/*
 * Edits a list of address fields passed in the intent extra "array_text_views", the key
 * AccountView uses when it starts this screen. onCreate reads the parcelable list and closes the
 * screen if it is null or empty. Otherwise it builds one EditText row per entry. On the button
 * click, the rows are read back in order, and a required field left blank stops the pass. If all
 * fields pass, the updated list goes to AccountView's static address listener and the screen
 * closes. The two lists arrayTextView and arrayTextViewAdded are kept index-aligned, and the
 * submit step depends on that.
 */
package com.dalrirex.login;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.dalrirex.login.objects.CustomEditText;

import java.util.ArrayList;

public class ChangeAddressActivity extends ParentClass implements View.OnClickListener {

    private Button btnChangeAddress;
    private ViewGroup contentPage;
    private LinearLayout contentItemsAddress;
    /**
     * Filled in the same order as arrayTextView, so entry i here is the editor for entry i there.
     */
    private ArrayList<EditText> arrayTextViewAdded = new ArrayList<>();
    private ArrayList<CustomEditText> arrayTextView;
    private RelativeLayout contentLoading;
    private CircularProgressView progressView;
    private ScrollView scrollView;
    private final String TAG = "ChangeAddressActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.change_address));

        btnChangeAddress = (Button) findViewById(R.id.changeAddress);
        contentPage = (RelativeLayout) findViewById(R.id.contentChangeAddress);
        contentItemsAddress = (LinearLayout) findViewById(R.id.contentItemsAddress);
        scrollView = (ScrollView) findViewById(R.id.scrollRegister);
        contentLoading = (RelativeLayout) findViewById(R.id.contentLoading);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        btnChangeAddress.setOnClickListener(this);
        arrayTextView = getIntent().getParcelableArrayListExtra("array_text_views");
        // A missing extra gives null, and an empty list leaves nothing to edit. Either way the
        // screen closes, and the return keeps the rows from being built.
        if (arrayTextView == null || arrayTextView.size() == 0) {
            Log.e(TAG, "Array Vacío");
            finish();
            return;
        }

        setEditTextAdapterView();
    }

    private void setEditTextAdapterView() {
        if (arrayTextView == null || arrayTextView.size() == 0) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        int position = 0;
        for (CustomEditText customEditText : arrayTextView) {
            // Inflated with a null parent, so each row is attached by the addView call below.
            View inflatedLayout = inflater.inflate(R.layout.list_item_field_address, null, false);
            final EditText editTextCustom = (EditText) inflatedLayout.findViewById(R.id.editTextCustom);

            // A null value leaves the editor empty, so only its hint shows.
            if (customEditText.getValue() != null) {
                editTextCustom.setText(customEditText.getValue());
            }
            editTextCustom.setHint(customEditText.getHintEditText());
            // The tag records the row's index in arrayTextView.
            editTextCustom.setTag(position);
            // Each field its own id, the same on every creation, so a recreated screen gives each
            // field back its own text.
            editTextCustom.setId(position + 1);
            // A variation-only type gets TYPE_CLASS_TEXT ORed in, so it still gets a text
            // keyboard; a type with its own class keeps it.
            int type = customEditText.getTypeEditText();
            editTextCustom.setInputType((type & InputType.TYPE_MASK_CLASS) == 0 ? type | InputType.TYPE_CLASS_TEXT : type);
            contentItemsAddress.addView(inflatedLayout);
            arrayTextViewAdded.add(editTextCustom);
            position++;
        }
    }

    @SuppressWarnings("unused")
    private void clearForm() {

    }

    private void onClickButtonChangeAddress() {

        hideKeyboard();
        // With no rows or no source entries there is nothing to pair up, so nothing is sent.
        if (arrayTextViewAdded == null || arrayTextViewAdded.size() == 0 || arrayTextView == null || arrayTextView.size() == 0) {
            return;
        }

        ArrayList<CustomEditText> arrayValues = new ArrayList<>();
        int position = 0;
        boolean valid = true;
        for (EditText editText : arrayTextViewAdded) {
            // The position counter advances with the editor loop, so each editor is matched to the
            // entry it was built from.
            CustomEditText myTextView = arrayTextView.get(position);
            if (myTextView == null) {
                // A null entry ends the loop with valid still true, so only the entries before it
                // are sent.
                break;
            }
            String value = editText.getText().toString();
            // The check stops at the first required blank field, so only that one shows an error
            // and nothing is sent. For example, with fields A (optional, blank) and B (required,
            // blank), A passes and the error goes on B.
            if (myTextView.isRequired() && isStringNullOrEmpty(value)) {
                editText.setError(getString(R.string.error_required_field));
                valid = false;
                break;
            }
            myTextView.setValue(value);
            arrayValues.add(myTextView);
            position++;
        }

        if (valid) {
            // Goes to the listener last set through AccountView.setOnChangeAddressListener. With
            // none set, the call does nothing and the screen still closes.
            AccountView.alertToChangeAddressListener(arrayValues);
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        // The change-address button is the only view given this listener in onCreate.
        if (v.getId() == R.id.changeAddress) {
            Log.e(TAG,"Click en cambiar direccion");
            onClickButtonChangeAddress();
        }
    }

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
        // Rejects only null, "" and a single space. A value of two spaces passes, because only
        // exact equality is tested.
        return (pass != null && !pass.equals("") && !pass.equals(" "));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar's up arrow closes this screen, just as back does.
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
