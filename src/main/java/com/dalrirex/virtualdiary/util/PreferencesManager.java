package com.dalrirex.virtualdiary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values of the app kept in its shared preferences.
 */
public class PreferencesManager {

    private static final String PREFERENCES_NAME = "virtualdiary_preferences";
    private static final String KEY_MAX_DEVICES = "number_of_max_devices";

    private SharedPreferences preferences;

    public PreferencesManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves how many devices the account of the user may use, as the server told it
     * @param numberOfMaxDevices Devices allowed
     */
    public void saveNumberOfMaxDevices(int numberOfMaxDevices) {
        preferences.edit().putInt(KEY_MAX_DEVICES, numberOfMaxDevices).apply();
    }
}
