package com.dalrirex.login.interfaces;

/**
 * Receives the row position of the account field changed and its new value.
 */
public interface OnChangeDataListener {
    public void onChangedDataListener(int position, String newValue);
}
