package com.dalrirex.login.interfaces;

import com.dalrirex.login.objects.CustomEditText;

import java.util.ArrayList;

/**
 * Receives the address fields with the values typed in ChangeAddressActivity, in form order.
 */
public interface OnChangeAddressListener {
    public void onChangedAddress(ArrayList<CustomEditText> arrayValues);
}
