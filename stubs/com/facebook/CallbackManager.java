/*
 * Stand-in for the Facebook SDK's CallbackManager. The host activity forwards its
 * onActivityResult here, and the manager hands the result to the callback that LoginManager
 * registered for its request code (see com.facebook.internal.CallbackManagerImpl).
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /**
     * @return true when a registered callback took the result
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
