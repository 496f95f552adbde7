/*
 * A builder-style front for CustomDialog. The constructor fills an ObjectDialog with a title,
 * description and colour, and the setters change its labels, flags and listeners. showDialog then
 * creates a new fragment, passes these to it through initialize, and shows it. Listeners set after
 * showDialog do not reach a fragment that is already showing.
 */
package com.dalrirex.showdialog;

import android.app.FragmentManager;
import android.content.Context;

public class ShowDialog {

    private ObjectDialog objectDialog;
    private Context context;
    private FragmentManager fragmentManager;
    private OnDialogButtonOkListener mListenerOk;
    private OnDialogButtonCancelListener mListenerCancel;


    public ShowDialog(Context context, FragmentManager fragmentManager, String title, String description, int color) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        // Starts from the short constructor's defaults: resource labels, cancel shown, cancelable.
        this.objectDialog = new ObjectDialog(this.context);
        this.objectDialog.setTitle(title);
        this.objectDialog.setDescription(description);
        this.objectDialog.setBackgroundColorTitle(color);
    }

    public void setTextOk(String textOk) {
        this.objectDialog.setTextOk(textOk);
    }

    public void setTextCancel(String textCancel) {
        this.objectDialog.setTextCancel(textCancel);
    }

    public void setHideCancel(boolean hideCancel) {
        this.objectDialog.setHideCancel(hideCancel);
    }

    public void setCancelable(boolean cancelable) {
        this.objectDialog.setCancelable(cancelable);
    }


    public void setOnDialogButtonOkClickListener(OnDialogButtonOkListener listener) {
        // May be null; CustomDialog checks for null before calling either listener.
        this.mListenerOk = listener;
    }

    public void setOnDialogButtonCancelClickListener(OnDialogButtonCancelListener listener) {
        this.mListenerCancel = listener;
    }


    public void showDialog() {
        CustomDialog customDialog = new CustomDialog();
        customDialog.initialize(context, objectDialog, mListenerOk, mListenerCancel);
        // Each call creates and adds its own fragment with an empty tag, so calling twice shows
        // two dialogs.
        customDialog.show(fragmentManager, "");
    }


}
