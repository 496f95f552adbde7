/*
 * Snapshot of lock settings read once at construction, so a later password change needs a new
 * instance.
 */
package com.dalrirex.lockapporactivity;

import android.content.Context;

/**
 * @Class: {@link LockPreferences} <br>
 */
public class LockPreferences {

    /**************************************************************************************************************
     * Class properties
     **************************************************************************************************************/

    public final boolean passwordSwitchButtons;

    public final String password;

	/**
	 * Constructor:
	 */
	public LockPreferences(Context context){
		passwordSwitchButtons = false;

        // Null when no password has been saved under passwd.
        password = context.getSharedPreferences("com.dalrirex.virtualdiary.prefs",
                Context.MODE_PRIVATE).getString("passwd", null);
	}
}
