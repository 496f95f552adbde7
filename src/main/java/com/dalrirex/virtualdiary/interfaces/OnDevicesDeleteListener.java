/*
 * Callback that reports, as a Boolean, whether deleting devices succeeded.
 */
package com.dalrirex.virtualdiary.interfaces;

public interface OnDevicesDeleteListener {
    void onDevicesDeleted(Boolean status);
}
