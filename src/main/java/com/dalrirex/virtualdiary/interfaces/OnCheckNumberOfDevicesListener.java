package com.dalrirex.virtualdiary.interfaces;

import com.dalrirex.virtualdiary.objects.ObjectCheckDevices;

/**
 * The whole result arrives as one ObjectCheckDevices, whose premium flag is an int.
 */
public interface OnCheckNumberOfDevicesListener {
    //Uuids is allowed, number of maxs devices allowed, my devices register, and if i'm premium
    void onCheckedNumberOfDevices(ObjectCheckDevices objectCheckDevices);
}
