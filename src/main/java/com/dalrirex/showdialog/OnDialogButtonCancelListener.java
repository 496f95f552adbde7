package com.dalrirex.showdialog;

/**
 * Called when the Cancel button of a CustomDialog is pressed, before the dialog closes.
 */
public interface OnDialogButtonCancelListener {

    public void onDialogCancelListener();

}
