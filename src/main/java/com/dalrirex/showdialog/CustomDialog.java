package com.dalrirex.showdialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Dialog with title, text, and OK and Cancel buttons, configured by an ObjectDialog. Each button
 * calls its listener, then closes the dialog.
 */
public class CustomDialog extends DialogFragment {


    private OnDialogButtonOkListener mListenerOk;
    private OnDialogButtonCancelListener mListenerCancel;
    private ObjectDialog objectDialog;
    private Context context;


    /**
     * The system needs the no-argument constructor to recreate the fragment.
     */
    public CustomDialog () {

    }

    /**
     * Must be called before show: onCreateDialog reads context and objectDialog. These fields are
     * not saved in a bundle, so they are null in a fragment the system recreates, which onCreate
     * closes instead of showing.
     */
    public void initialize(Context context, ObjectDialog objectDialog, OnDialogButtonOkListener listenerOk, OnDialogButtonCancelListener listenerCancel) {
        this.context = context;
        this.objectDialog = objectDialog;
        this.mListenerOk = listenerOk;
        this.mListenerCancel = listenerCancel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, restore): without its settings and listeners it has
        // nothing to show, so it is removed
        if (objectDialog == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return createDialog();
    }


    public Dialog createDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_lib_show_dialog);
        dialog.setCancelable(objectDialog.isCancelable());
        // Showing the fragment sets the dialog's flag from the fragment's, so both are set
        setCancelable(objectDialog.isCancelable());

        RelativeLayout contentDialog = (RelativeLayout) dialog.findViewById(R.id.contentDialogLibShowDialog);
        // The value is used as a colour resource id, so it must point to an existing colour
        // resource.
        contentDialog.setBackgroundColor(ContextCompat.getColor(context, objectDialog.getBackgroundColorTitle()));

        // set the custom dialog components - text and buttons
        final TextView title = (TextView) dialog.findViewById(R.id.titleDialog);
        title.setText(objectDialog.getTitle());

        final TextView description = (TextView) dialog.findViewById(R.id.descriptionDialog);
        description.setText(objectDialog.getDescription());

        final TextView dialogButtonCancel = (TextView) dialog.findViewById(R.id.cancel_dialog);
        final TextView dialogButtonOk = (TextView) dialog.findViewById(R.id.ok_dialog);

        // Blank labels keep the text set in the layout.
        if (!isStringNullOrEmpty(objectDialog.getTextOk()))  {
            dialogButtonOk.setText(objectDialog.getTextOk());
        }
        if (!isStringNullOrEmpty(objectDialog.getTextCancel()))  {
            dialogButtonCancel.setText(objectDialog.getTextCancel());
        }

        dialogButtonCancel.setClickable(true);
        dialogButtonOk.setClickable(true);

        if (objectDialog.isHideCancel()) {
            dialogButtonCancel.setVisibility(View.GONE);

        }

        // if Cancel button is clicked, close the custom dialog
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are optional; without one, the button only closes the dialog.
                if (mListenerCancel != null) {
                    mListenerCancel.onDialogCancelListener();
                }
                dialog.dismiss();
            }
        });

        // if OK button is clicked, close the custom dialog
        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListenerOk != null) {
                    mListenerOk.onDialogOkListener();

                }
                dialog.dismiss();
            }
        });


        return dialog;

    }

    /**
     * Treats null, "", a single space and the literal "null" as empty. Two spaces count as text.
     */
    private boolean isStringNullOrEmpty(String dato) {
        return dato == null || dato.equals("") || dato.equals(" ") || dato.equals("null");
    }

}
