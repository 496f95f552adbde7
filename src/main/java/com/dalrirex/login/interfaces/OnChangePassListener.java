package com.dalrirex.login.interfaces;

/**
 * Receives the current and the new password typed in ChangePassActivity, already checked.
 */
public interface OnChangePassListener {
    public void onChangedListener(String oldPass, String newPass);
}
