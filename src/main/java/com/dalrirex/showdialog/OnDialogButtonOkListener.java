package com.dalrirex.showdialog;

/**
 * Called when the OK button of a CustomDialog is pressed, before the dialog closes.
 */
public interface OnDialogButtonOkListener {

    public void onDialogOkListener();

}
