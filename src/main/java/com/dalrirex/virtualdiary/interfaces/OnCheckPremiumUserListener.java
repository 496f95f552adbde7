/*
 * Callback that delivers a user-type code as an Integer, which may be null.
 */
package com.dalrirex.virtualdiary.interfaces;

public interface OnCheckPremiumUserListener {
    void onCheckedPremiumUser(Integer typeUser);
}
