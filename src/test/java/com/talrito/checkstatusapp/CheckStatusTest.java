package com.talrito.checkstatusapp;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalrirex.virtualdiary.AppTestCase;
import com.dalrirex.virtualdiary.MainActivity;
import com.dalrirex.virtualdiary.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The status check of the launcher against the stub server (the app's versionCode is 1).
 */
public class CheckStatusTest extends AppTestCase {

    private SplashActivity splash;

    @Test
    public void lockedComesBeforeMaintenanceAndUpdateAndItsOkClosesTheApp() throws Exception {
        Dialog dialog = statusDialog(true, true, 2, true);
        assertEquals(splash.getString(R.string.title_app_locked), text(dialog, R.id.titleDialog));
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_dialog).getVisibility());
        dialog.findViewById(R.id.ok_dialog).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void maintenanceComesBeforeUpdateAndItsOkClosesTheApp() throws Exception {
        Dialog dialog = statusDialog(false, true, 2, true);
        assertEquals(splash.getString(R.string.title_server_maintenance), text(dialog, R.id.titleDialog));
        dialog.findViewById(R.id.ok_dialog).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void requiredNewVersionOpensTheStoreAndClosesTheApp() throws Exception {
        Dialog dialog = statusDialog(false, false, 2, true);
        assertEquals(splash.getString(R.string.title_new_version), text(dialog, R.id.titleDialog));
        assertEquals(splash.getString(R.string.download), text(dialog, R.id.ok_dialog));
        dialog.findViewById(R.id.ok_dialog).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + splash.getPackageName(), store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void olderOrNotRequiredVersionReachesTheListener() throws Exception {
        int[][] cases = {{2, 0}, {0, 1}, {1, 1}};   // server version, required
        for (int[] status : cases) {
            server.setAppStatus(false, false, status[0], status[1] == 1);
            startSplash();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return splash.isFinishing();
                }
            });
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("from_splash", false));
        }
    }

    private Dialog statusDialog(boolean locked, boolean maintenance, int version, boolean required) throws Exception {
        server.setAppStatus(locked, maintenance, version, required);
        startSplash();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertTrue(!splash.isFinishing() && shadowOf(splash).getNextStartedActivity() == null);
        ShadowDialog.getLatestDialog().onBackPressed();    // back doesn't close a blocking dialog
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void startSplash() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
