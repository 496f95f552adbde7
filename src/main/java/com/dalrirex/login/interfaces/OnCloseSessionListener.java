package com.dalrirex.login.interfaces;

/**
 * Called when the close session button of AccountView is tapped.
 */
public interface OnCloseSessionListener {
    public void onClickedListener();
}
