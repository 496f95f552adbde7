package com.dalrirex.virtualdiary;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dalrirex.lockapporactivity.LockApp;

import io.realm.Realm;

/**
 * Application of the app. Realm is initialized here because every screen reads
 * Realm.getDefaultInstance() in ParentActivity.onCreate.
 * It also tells the app lock when the app leaves the foreground and when it comes back.
 */
public class DiaryApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        registerActivityLifecycleCallbacks(new LockAppLifecycle());
    }

    /**
     * Counts the started screens of the app. When the last one stops, the app has left the
     * foreground and the exit time is saved (LockApp.saveDateNowOfExitApp); the next screen that
     * starts is handed to LockApp.notifyToAppReopened, whose listener (ParentActivity's) locks when
     * the chosen minutes have passed and asks for the password. The first screen of the app with a
     * lock (a ParentActivity) after the process starts counts as a return too, since the app may
     * have been killed while away.
     */
    private static class LockAppLifecycle implements ActivityLifecycleCallbacks {
        private int startedScreens = 0;
        // True from the start of the process and from the moment the app leaves the foreground,
        // until a screen has been handed to the lock
        private boolean returning = true;
        // LockApp keeps the screen it reads its preferences through once a ParentActivity made it
        private boolean lockCreated = false;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof ParentActivity) lockCreated = true;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedScreens++;
            LockApp lockApp = LockApp.getLockApp();
            if (!lockCreated || lockApp == null) return;

            if (activity instanceof ParentActivity) {
                // A screen that starts while the app is locked asks for the password too
                if (returning || isLocked(lockApp)) {
                    returning = false;
                    LockApp.notifyToAppReopened(activity);
                }
            } else if (returning) {
                // A screen without the lock's frame (the lock's settings, a login screen) cannot
                // show it: the screen beneath does, so this one closes when the password is asked
                returning = false;
                LockApp.notifyToAppReopened(activity);
                if (isLocked(lockApp)) activity.finish();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedScreens--;
            // A screen rebuilt for a new configuration (a rotation) does not leave the app
            if (startedScreens == 0 && lockCreated && !activity.isChangingConfigurations()) {
                LockApp.saveDateNowOfExitApp();
                returning = true;
            }
        }

        private boolean isLocked(LockApp lockApp) {
            return lockApp.isActivateLockApp() && !lockApp.isAppUnlockWithPassword();
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
