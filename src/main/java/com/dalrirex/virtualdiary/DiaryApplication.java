package com.dalrirex.virtualdiary;

import android.app.Application;

import io.realm.Realm;

/**
 * Application of the app. Realm is initialized here because every screen reads
 * Realm.getDefaultInstance() in ParentActivity.onCreate.
 */
public class DiaryApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
    }
}
