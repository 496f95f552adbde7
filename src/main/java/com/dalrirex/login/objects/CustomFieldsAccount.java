/*
 * Pairs an icon string with a field description so the two can travel together as a Parcelable.
 * The parcel holds the icon first, then the nested description with its own fields, and the Parcel
 * constructor reads them back in that order.
 */
package com.dalrirex.login.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomFieldsAccount implements Parcelable {

    private String icon;
    /**
     * Null when built with the default constructor. writeParcelable writes a null marker for it,
     * and readParcelable then returns null.
     */
    private CustomEditText customEditText;


    public CustomFieldsAccount() {
        this.icon = null;
        this.customEditText = null;
    }


    public CustomFieldsAccount(String fontAwesomeIcon, CustomEditText customEditText) {
        this.icon = fontAwesomeIcon;
        this.customEditText = customEditText;
    }

    protected CustomFieldsAccount(Parcel in) {
        icon = in.readString();
        // The description's class loader is needed to find its CREATOR while rebuilding the nested
        // object.
        customEditText = in.readParcelable(CustomEditText.class.getClassLoader());
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public CustomEditText getCustomEditText() {
        return customEditText;
    }

    public void setCustomEditText(CustomEditText customEditText) {
        this.customEditText = customEditText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(icon);
        // The flags passed in are handed on to the nested description's own writeToParcel.
        parcel.writeParcelable(customEditText, i);
    }

    public static final Parcelable.Creator<CustomFieldsAccount> CREATOR = new Parcelable.Creator<CustomFieldsAccount>() {
        public CustomFieldsAccount createFromParcel(Parcel in) {
            return new CustomFieldsAccount(in);
        }

        public CustomFieldsAccount[] newArray(int size) {
            return new CustomFieldsAccount[size];
        }
    };
}
