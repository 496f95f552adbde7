/*
 * Describes one form field and carries the text typed into it, so the field can pass between
 * activities as a Parcelable. A description holds a hint, input-type bits, a required flag, and
 * two roles: pass, the field a repeat is compared to, and rpass, the repeat that must match it.
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order:
 * hint, type, value, then the three flag bytes. The default constructor makes an optional field
 * whose type carries only the capitalise-sentences flag, with no class bits.
 */
package com.dalrirex.login.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;

public class CustomEditText implements Parcelable {

    private String hintEditText;
    /**
     * InputType bits. The registration form adds the text class to these and reads the variation
     * bits to choose the check it applies.
     */
    private int typeEditText;
    /**
     * Null until the form stores the typed text on submit.
     */
    private String value;
    private boolean required; // True si los campos se consideran obligatorios

    private boolean pass;
    /**
     * A field marked rpass must equal the pass field's stored value, and it skips the password
     * length check.
     */
    private boolean rpass;

    public CustomEditText() {
        this.hintEditText = null;
        this.typeEditText = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        this.value = null;
        this.required = false;
        this.pass = false;
        this.rpass = false;
    }

    public CustomEditText(String hintEditText, int typeEditText, boolean required, boolean pass, boolean rpass) {
        this.hintEditText = hintEditText;
        this.typeEditText = typeEditText;
        this.required = required;
        // Both public constructors start with a null value; only the Parcel constructor restores
        // one.
        this.value = null;
        this.pass = pass;
        this.rpass = rpass;
    }

    protected CustomEditText(Parcel in) {
        hintEditText = in.readString();
        typeEditText = in.readInt();
        value = in.readString();
        // Booleans travel as single bytes, and any non-zero byte reads back as true.
        required = in.readByte() != 0;
        pass = in.readByte() != 0;
        rpass = in.readByte() != 0;
    }

    public String getHintEditText() {
        return hintEditText;
    }

    public void setHintEditText(String hintEditText) {
        this.hintEditText = hintEditText;
    }

    public int getTypeEditText() {
        return typeEditText;
    }

    public void setTypeEditText(int typeEditText) {
        this.typeEditText = typeEditText;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public boolean isRpass() {
        return rpass;
    }

    public void setRpass(boolean rpass) {
        this.rpass = rpass;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(hintEditText);
        parcel.writeInt(typeEditText);
        parcel.writeString(value);
        parcel.writeByte((byte) (required ? 1 : 0));
        parcel.writeByte((byte) (pass ? 1 : 0));
        parcel.writeByte((byte) (rpass ? 1 : 0));
    }

    /**
     * Used by the Parcel machinery, for example getParcelableArrayListExtra, to rebuild
     * descriptions and arrays of them.
     */
    public static final Parcelable.Creator<CustomEditText> CREATOR = new Parcelable.Creator<CustomEditText>() {
        public CustomEditText createFromParcel(Parcel in) {
            return new CustomEditText(in);
        }

        public CustomEditText[] newArray(int size) {
            return new CustomEditText[size];
        }
    };
}
