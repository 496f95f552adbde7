/*
 * Callback that delivers a Boolean saying whether the user is premium.
 */
package com.dalrirex.virtualdiary.interfaces;

public interface OnIsPremiumUserListener {
    void onIsPremium(Boolean premium);
}
