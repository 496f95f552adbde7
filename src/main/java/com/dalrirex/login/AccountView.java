package com.dalrirex.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.dalrirex.customfonts.FontAwesomeTextView;
import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.login.interfaces.OnChangeAddressListener;
import com.dalrirex.login.interfaces.OnChangeDataListener;
import com.dalrirex.login.interfaces.OnChangePassListener;
import com.dalrirex.login.interfaces.OnCloseSessionListener;
import com.dalrirex.login.objects.CustomEditText;
import com.dalrirex.login.objects.CustomFieldsAccount;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * Shows each account field as a tappable row that opens an edit dialog, plus optional
 * change-password, close-session and change-address buttons.
 */
public class AccountView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "AccountView";
    /**
     * Static, so the flag is shared by every AccountView and is also read by ChangePassActivity.
     */
    public static boolean sandBoxEnabled = false;
    /**
     * These are static so ChangePassActivity and ChangeAddressActivity, which hold no reference to
     * this view, can report back through the static alert methods. The listener set last wins for
     * all instances.
     */
    private static OnChangePassListener listenerChangePass;
    private static OnChangeAddressListener listenerChangeAddress;
    public RelativeLayout contentPageAccount;
    private ArrayList<EditText> arrayTextViewAdded = new ArrayList<>();
    private ArrayList<CustomEditText> arrayEditTextChangeAddress;
    private LinearLayout contentFields;
    private ArrayList<CustomFieldsAccount> arrayTextView;
    private OnChangeDataListener listenerChangeData;
    private OnCloseSessionListener listenerCloseSession;
    private Activity activity;
    private Button buttonChangePass, buttonCloseSession, buttonChangeAddress;
    private CircularProgressView circularProgressView;
    private RelativeLayout contentLoading;

    /**
     * Constructor
     *
     * @param context the context.
     */
    public AccountView(Context context) {
        super(context);
        init();
    }

    /**
     * Constructor
     *
     * @param context the context.
     * @param attrs   the attrs.
     */
    public AccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructor
     *
     * @param context  the context.
     * @param attrs    the attrs.
     * @param defStyle the defStyle.
     */
    public AccountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        // Attaches the layout to this view so the lookups below find its children. All three
        // constructors route through here.
        inflate(getContext(), R.layout.account_view, this);
        contentPageAccount = (RelativeLayout) findViewById(R.id.contentPageAccount);
        contentFields = (LinearLayout) findViewById(R.id.contentFields);
        buttonChangePass = (Button) findViewById(R.id.buttonChangePass);
        buttonCloseSession = (Button) findViewById(R.id.buttonCloseSession);
        buttonChangeAddress = (Button) findViewById(R.id.buttonChangeAddress);


    }

    /**
     * Enable sandbox in the page (changes are not passed to the listeners)
     *
     * @param enable true if you want to enable the sandbox, false otherwise
     */

    public void enableSandBox(boolean enable) {
        sandBoxEnabled = enable;
    }

    /**
     * Set the fields to configure a CustomFieldsAccount Array
     *
     * @param activity           the instancia of the current activity
     * @param arrayFieldsAccount the Array of all fields to shown. Must be a CustomFieldsAccount object
     */

    public void setFieldsAccount(Activity activity, @NonNull ArrayList<CustomFieldsAccount> arrayFieldsAccount) {
        // The activity is kept even when the list is rejected, because onClick needs it to start
        // the change screens.
        this.activity = activity;
        // A null or empty list leaves the rows from any earlier call on screen.
        if (arrayFieldsAccount != null && arrayFieldsAccount.size() > 0) {
            arrayTextView = arrayFieldsAccount;
            setFieldsAccount();
        } else {
            Log.e(TAG, "Falta inicializar el array");
        }
    }

    private void setFieldsAccount() {

        if (arrayTextView == null || arrayTextView.size() == 0) {
            return;
        }
        // Clears old rows so that calling this again does not duplicate them.
        contentFields.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int position = 0;
        for (CustomFieldsAccount customFields : arrayTextView) {
            // With a null parent, the row root's layout_* attributes are not applied.
            final View inflatedLayout = inflater.inflate(R.layout.list_item_field_account, null, false);
            final LinearLayout contentItemAccount = (LinearLayout) inflatedLayout.findViewById(R.id.contentItemAccount);
            // The tag is the row's index into arrayTextView: the third row gets tag 2. onClick
            // reads it back to find the field.
            contentItemAccount.setTag(position);
            contentItemAccount.setOnClickListener(this);
            FontAwesomeTextView icon_account = (FontAwesomeTextView) inflatedLayout.findViewById(R.id.icon_account);
            RobotoTextView text_account = (RobotoTextView) inflatedLayout.findViewById(R.id.text_account);
            RobotoTextView value_account = (RobotoTextView) inflatedLayout.findViewById(R.id.value_account);
            icon_account.setText(customFields.getIcon());
            text_account.setText(customFields.getCustomEditText().getHintEditText());
            value_account.setText(customFields.getCustomEditText().getValue());
            contentFields.addView(inflatedLayout);
            position++;
        }
    }

    /**
     * * Method to enable the button to change the password of a account
     *
     * @param visible True to show the button
     */

    public void setEnableButtonChangePass(boolean visible) {

        if (!visible) {
            buttonChangePass.setVisibility(GONE);
        } else {
            buttonChangePass.setVisibility(VISIBLE);
            // The click listener is attached only when the button is shown. A GONE view receives
            // no clicks.
            buttonChangePass.setOnClickListener(this);

        }
    }

    /**
     * Method to enable the button to close the session
     *
     * @param visible True to show the button
     */

    public void setEnableButtonCloseSession(boolean visible) {
        if (!visible) {
            buttonCloseSession.setVisibility(GONE);
        } else {
            buttonCloseSession.setVisibility(VISIBLE);
            buttonCloseSession.setOnClickListener(this);
        }
    }

    /**
     * Method to enable the button to change the address
     *
     * @param visible              If this variable is true, it means enable the button
     * @param arrayEditTextAddress Array of address fields to show (Array of CustomEditText)
     */

    public void setChangeAddress(boolean visible, @Nullable ArrayList<CustomEditText> arrayEditTextAddress) {
        // The button appears only when it is enabled and the list is non-empty. Otherwise it is
        // hidden and any previously stored list is kept.
        if (visible && arrayEditTextAddress != null && arrayEditTextAddress.size() != 0) {
            buttonChangeAddress.setVisibility(View.VISIBLE);
            buttonChangeAddress.setOnClickListener(this);
            this.arrayEditTextChangeAddress = arrayEditTextAddress;
        } else {
            buttonChangeAddress.setVisibility(View.GONE);
        }
    }

    /**
     * Assign a listener to know the result at the time of modifying the value of any field
     *
     * @param listenerChangedData
     */

    public void setOnChangeDataListener(OnChangeDataListener listenerChangedData) {
        this.listenerChangeData = listenerChangedData;
    }

    /**
     * Assign a listener to know the result when the button to close the session is pressed.
     *
     * @param listenerCloseSession
     */

    public void setOnCloseSessionListener(OnCloseSessionListener listenerCloseSession) {
        this.listenerCloseSession = listenerCloseSession;
    }

    /**
     * Assign a listener to know the result when the button to change the password is pressed.
     *
     * @param listener
     */

    public void setOnChangePassListener(OnChangePassListener listener) {
        // This writes the static field, so it affects every AccountView.
        this.listenerChangePass = listener;
    }

    /**
     * Assign a listener to know the result when the button to change the address is pressed.
     *
     * @param listener
     */

    public void setOnChangeAddressListener(OnChangeAddressListener listener) {
        this.listenerChangeAddress = listener;
    }

    /**
     * Method that return the result when the password is changed
     *
     * @param oldPass Old password
     * @param newPass New password
     */

    public static void alertToChangePassListener(String oldPass, String newPass) {
        // Called by ChangePassActivity once its validation passes. Without a listener, the call is
        // only logged.
        if (listenerChangePass != null) {
            listenerChangePass.onChangedListener(oldPass, newPass);
        } else {
            Log.e(TAG, "Falta la llamada a la interfaz");

        }
    }

    /**
     * Method that return the result when the address is changed
     *
     * @param arrayValues ArrayList converted into CustomValues (that is why we need the value of the field) and returns it
     *                    in a properly ArrayList
     */

    public static void alertToChangeAddressListener(ArrayList<CustomEditText> arrayValues) {
        // Without a listener, the values are dropped silently.
        if (listenerChangeAddress != null) {
            listenerChangeAddress.onChangedAddress(arrayValues);
        }
    }

    /**
     * Method to display an error
     *
     * @param contentPage View where the Snackbar is going to be shown, can be Relative, Linear or another elements that extends of ViewGroup
     * @param errorText   The text that must appear
     */

    public void setTextError(ViewGroup contentPage, String errorText) {
        Snackbar snackbar = Snackbar.make(contentPage, errorText, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.material_red_700));
        // This id comes from the support design library's Snackbar layout. setTextSize(float) uses
        // sp units.
        TextView textView = (TextView) snackBarView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextSize(14);
        snackbar.show();
    }

    /**
     * Method to disable the page in which you are at the moment. If the variable of showProgressView is equal to true, you will show a progressBar.
     * Remember that you have to call enabledClicks() after a disableClicks() call
     *
     * @param contentPage      View where is the loading screen (page which contains contentLoading)
     * @param textLoading      Text to show in the label of the loading screen
     * @param showProgressView Variable to control is if you want to show a loading screen
     */

    public void disableClicks(ViewGroup contentPage, String textLoading, boolean showProgressView) {
        // Disables every descendant of contentPage recursively, but not contentPage itself.
        AccountView.enableDisableViewGroup(contentPage, false);
        if (showProgressView) {
            RelativeLayout contentLoading = null;
            CircularProgressView progressView = null;
            RobotoTextView loadingText = null;
            if (contentLoading == null) {
                // contentPage must contain contentLoading, progress_view and textLoading, or the
                // calls below throw NullPointerException.
                contentLoading = (RelativeLayout) contentPage.findViewById(R.id.contentLoading);
            }
            if (progressView == null) {
                progressView = (CircularProgressView) contentPage.findViewById(R.id.progress_view);
            }
            if (loadingText == null) {
                loadingText = (RobotoTextView) contentPage.findViewById(R.id.textLoading);
            }
            // A null text keeps whatever label is already shown.
            if (textLoading != null) {
                loadingText.setText(textLoading);
            }
            contentLoading.setVisibility(VISIBLE);
            progressView.startAnimation();
        }
    }

    /**
     * Method to enable the loading screen. If this variable is true you will hide contentLoading
     *
     * @param contentPage           View where is the loading screen (page which contains contentLoading)
     * @param hideContentLoading    Variable to control is if you want to hide the loading screen
     */

    public void enabledClicks(ViewGroup contentPage, boolean hideContentLoading) {
        AccountView.enableDisableViewGroup(contentPage, true);
        if (hideContentLoading) {
            RelativeLayout contentLoading = null;
            CircularProgressView progressView = null;
            if (contentLoading == null) {
                contentLoading = (RelativeLayout) contentPage.findViewById(R.id.contentLoading);
            }
            if (progressView == null) {
                progressView = (CircularProgressView) contentPage.findViewById(R.id.progress_view);
            }
            progressView.setVisibility(VISIBLE);
            contentLoading.setVisibility(GONE);
            progressView.stopAnimation();
        }
    }

    /**
     * Method to enable or disable a complete Layout
     *
     * @param viewGroup ViewGroup who is going to be affected
     * @param enabled   True if you want to enabled the ViewGroup, false if you want to disable the ViewGroup
     */

    public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        // Recurses through the whole subtree, so nested groups are also toggled. The passed
        // group's own state is untouched.
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(enabled);
            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
    }

    private void showAlertDialogToChangeData(final CustomFieldsAccount fieldAccount, final int position) {
        final Dialog dialog = new Dialog(getContext());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_data_user);
        // set the custom dialog components - text and buttons

        RobotoTextView title = (RobotoTextView) dialog.findViewById(R.id.titleDialog);
        // The title is the "change" string followed by the field's hint.
        title.setText(this.getContext().getString(R.string.change) + " " + fieldAccount.getCustomEditText().getHintEditText());

        TextView description = (TextView) dialog.findViewById(R.id.descriptionDialog);
        description.setText(getContext().getString(R.string.description_change_data));

        final EditText editText = (EditText) dialog.findViewById(R.id.value_change);
        editText.setText(fieldAccount.getCustomEditText().getValue());
        // Uses the field's own input type, so the dialog keyboard matches the field.
        editText.setInputType(fieldAccount.getCustomEditText().getTypeEditText());

        RobotoTextView dialogButtonCancel = (RobotoTextView) dialog.findViewById(R.id.cancel_dialog);
        RobotoTextView dialogButtonOk = (RobotoTextView) dialog.findViewById(R.id.ok_dialog);
        dialogButtonCancel.setClickable(true);
        dialogButtonOk.setClickable(true);

        dialogButtonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogButtonOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In sandbox mode the dialog closes and a snackbar is shown, and the listener is
                // never called.
                if (sandBoxEnabled) {
                    dialog.dismiss();
                    showSandBox();
                    return;
                }
                // The dialog stays open on an invalid value so the user can correct it. It also
                // stays open when no listener is set.
                if (isValidValueOfEditText(editText, fieldAccount)) {
                    if (listenerChangeData != null) {
                        listenerChangeData.onChangedDataListener(position, editText.getText().toString());
                        dialog.dismiss();
                    } else {
                        Log.e(TAG, "Falta la llamada a la interfaz");
                    }
                }
            }
        });
        dialog.show();
    }

    private boolean isValidValueOfEditText(EditText editText, CustomFieldsAccount fieldAccount) {
        String text = editText.getText().toString();
        boolean isValid = true;

        if (fieldAccount.getCustomEditText().isRequired()) {
            // Only required fields are checked. The email test applies when the type's variation is
            // this constant, with or without the text class and flags, and an empty email fails
            // the regex. Non-required fields are accepted as typed.
            if ((fieldAccount.getCustomEditText().getTypeEditText() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                if (!isValidEmail(text)) {
                    editText.setError(getContext().getString(R.string.error_email));
                    isValid = false;
                }
            } else if (isStringNullOrEmpty(text)) {
                editText.setError(getContext().getString(R.string.error_required_field));
                isValid = false;
            }
        }
        return isValid;
    }

    private void showSandBox() {
        setTextError(contentPageAccount, getContext().getString(R.string.sandboxActive));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.contentItemAccount) {
            // The tag was set in setFieldsAccount and indexes arrayTextView in row order.
            int position = (int) v.getTag();
            CustomFieldsAccount fieldAccount = arrayTextView.get(position);
            if (fieldAccount != null) {
                showAlertDialogToChangeData(fieldAccount, position);
            }
        } else if (id == R.id.buttonChangePass) {
            // activity is set only by setFieldsAccount(Activity, ...), so that must be called
            // before the buttons are clicked.
            Intent intent = new Intent(activity, ChangePassActivity.class);
            activity.startActivity(intent);
        } else if (id == R.id.buttonCloseSession) {
            if(listenerCloseSession != null){
                listenerCloseSession.onClickedListener();
            }
        } else if (id == R.id.buttonChangeAddress) {
            // Sandbox mode blocks the address screen. The password screen opens anyway and shows
            // its own sandbox banner.
            if(sandBoxEnabled){
                showSandBox();
            }else{
                Intent changeAddressIntent = new Intent(activity,ChangeAddressActivity.class);
                // The list travels as a Parcelable extra. The key must match the one
                // ChangeAddressActivity reads.
                changeAddressIntent.putExtra("array_text_views",arrayEditTextChangeAddress);
                activity.startActivity(changeAddressIntent);

            }
        }
    }

    /**
     * Basic method to know if a email es valid or not
     *
     * @param email the string that must be checked
     * @return True if its a correct email, False otherwise
     */

    public boolean isValidEmail(String email) {
        boolean state = false;
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            state = true;
        }
        return state;
    }

    /**
     * Method to know if the String is either null, empty or just white spaces
     *
     * @param string the String which its going to be check
     * @return true if the string is null, empty or just white spaces
     */

    public boolean isStringNullOrEmpty(String string) {
        // Whitespace-only counts as empty: "   " returns true.
        return (string == null || "".equals(string.trim()) || " ".equals(string.trim()));
    }


}
