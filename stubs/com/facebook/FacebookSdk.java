/*
 * Stand-in for the Facebook SDK's FacebookSdk: only the members the app calls. Nothing is
 * initialised; the sign-in stand-ins (LoginManager, CallbackManager, GraphRequest) need no setup.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static boolean initialized = false;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
