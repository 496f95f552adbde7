package com.dalrirex.lockapporactivity.interfaces;

import android.app.Activity;

/**
 * Interface to get when the user has surpassed the time without using the application
 * and the last activity that was open until it has passed the specified time
 */

public interface OnAppReopenedListener {
    /**
     * The argument is whichever activity was open when the limit elapsed.
     */
    public void onAppReopened(Activity activityOpenedWhenPassTimeLimit);

}
