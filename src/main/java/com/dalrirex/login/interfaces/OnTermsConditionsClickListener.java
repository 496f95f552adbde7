/*
 * A single callback with no arguments, for a terms-and-conditions action.
 */
package com.dalrirex.login.interfaces;

public interface OnTermsConditionsClickListener {
    public void onTermsConditionsListener();
}
