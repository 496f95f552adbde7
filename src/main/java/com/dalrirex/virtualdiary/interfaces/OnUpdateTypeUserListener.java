/*
 * Callback that reports whether a user-type update succeeded, along with an integer value.
 */
package com.dalrirex.virtualdiary.interfaces;

public interface OnUpdateTypeUserListener {
    void onTypeUserUpdated(Boolean status, int value);
}
