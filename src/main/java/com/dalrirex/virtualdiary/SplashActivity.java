package com.dalrirex.virtualdiary;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.talrito.checkstatusapp.CheckStatusApp;
import com.talrito.checkstatusapp.OnStatusDownloadedListener;
import com.talrito.checkstatusapp.StatusApp;

/**
 * Launcher of the app. Checks the status of the app on the server and opens MainActivity with
 * from_splash, so the notes are downloaded. A blocking status shows CheckStatusApp's dialog instead
 * and the listener is never called.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        CheckStatusApp checkStatusApp = new CheckStatusApp(this, this, getFragmentManager(),
                getString(R.string.status_app_id), versionCode);
        checkStatusApp.setOnStatusDownloadedListener(new OnStatusDownloadedListener() {
            @Override
            public void onStatusDownloaded(StatusApp statusApp) {
                // A null status (no server) does not stop the app
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtra("from_splash", true);
                startActivity(intent);
                finish();
            }
        });
        checkStatusApp.getStatusApp();
    }
}
