/*
 * Holds the settings CustomDialog reads through its getters when it builds the dialog: button
 * labels, title, description, whether the cancel button is hidden, whether the dialog can be
 * cancelled, and the colour resource for its background. The short constructor loads default
 * labels from resources and leaves the colour at 0, so ShowDialog sets the colour straight after.
 * The full constructor takes every value as given.
 */
package com.dalrirex.showdialog;

import android.content.Context;

public class ObjectDialog {

    private Context context;
    private String textOk;
    private String textCancel;
    private String title;
    private String description;
    private boolean hideCancel;
    private boolean cancelable;
    /**
     * A colour resource id, which CustomDialog resolves with ContextCompat.getColor.
     */
    private int backgroundColorTitle;


    public ObjectDialog (Context context) {
        this.context = context;
        // Default labels. CustomDialog keeps the layout's own button text whenever a label is
        // null, empty, a single space or the text "null".
        this.textOk = context.getString(R.string.ok);
        this.textCancel = context.getString(R.string.cancel);
        this.title = null;
        this.description = null;
        this.hideCancel = false;
        // By default the cancel button is shown, and the dialog can be dismissed by back or by
        // touching outside it.
        this.cancelable = true;
    }


    /**
     * Loads no defaults: null labels leave the layout's own button text in place.
     */
    public ObjectDialog(Context context, String title, String description, String textOk, String textCancel, boolean hideCancel, boolean cancelable, int backgroundColorTitle) {
        this.context = context;
        this.textOk = textOk;
        this.textCancel = textCancel;
        this.title = title;
        this.description = description;
        this.hideCancel = hideCancel;
        this.cancelable = cancelable;
        this.backgroundColorTitle = backgroundColorTitle;
    }

    public String getTextOk() {
        return textOk;
    }

    public void setTextOk(String textOk) {
        this.textOk = textOk;
    }

    public String getTextCancel() {
        return textCancel;
    }

    public void setTextCancel(String textCancel) {
        this.textCancel = textCancel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isHideCancel() {
        return hideCancel;
    }

    public void setHideCancel(boolean hideCancel) {
        this.hideCancel = hideCancel;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public int getBackgroundColorTitle() {
        return backgroundColorTitle;
    }

    public void setBackgroundColorTitle(int backgroundColorTitle) {
        this.backgroundColorTitle = backgroundColorTitle;
    }


}
