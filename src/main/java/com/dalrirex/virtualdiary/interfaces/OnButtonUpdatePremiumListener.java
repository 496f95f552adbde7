/*
 * Single-method callback invoked when the premium upgrade button is pressed.
 */
package com.dalrirex.virtualdiary.interfaces;

public interface OnButtonUpdatePremiumListener {
    void onButtonPremiumClick();
}
