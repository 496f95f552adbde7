/*
 * A callback that receives a list of field descriptions, such as the filled list the registration
 * form builds.
 */
package com.dalrirex.login.interfaces;

import com.dalrirex.login.objects.CustomEditText;

import java.util.ArrayList;

public interface OnRegisterInsertListener {
    public void onRegisterListener(ArrayList<CustomEditText> arrayValues);
}
