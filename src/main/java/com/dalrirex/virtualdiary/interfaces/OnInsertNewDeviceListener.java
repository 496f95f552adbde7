/*
 * Callback that reports, as a Boolean, whether a new device was inserted.
 */
package com.dalrirex.virtualdiary.interfaces;

public interface OnInsertNewDeviceListener {
    void onInsertedNewDevice(Boolean inserted);
}
