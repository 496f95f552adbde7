/*
 * Drives the splash activity against a server whose app status each test sets first, then checks
 * which dialog appears or which screen opens next. statusDialog sets the status, starts the
 * splash, waits for a showing dialog and checks that back leaves it open. startSplash keeps the
 * controller and activity in shared fields, so a test can click, recreate or pause that same
 * instance afterwards.
 */
package com.talrito.checkstatusapp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrirex.virtualdiary.AppTestCase;
import com.dalrirex.virtualdiary.MainActivity;
import com.dalrirex.virtualdiary.SplashActivity;
import com.dalrirex.virtualdiary.util.ServiceHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The status check of the launcher against the stub server (the app's versionCode is 1).
 */
public class CheckStatusTest extends AppTestCase {

    /**
     * Both are set by startSplash, and the rotation test replaces splash with the recreated
     * instance so the two keep pointing at the same activity.
     */
    private ActivityController<SplashActivity> controller;
    private SplashActivity splash;

    @Test
    public void lockedComesBeforeMaintenanceAndUpdateAndItsOkClosesTheApp() throws Exception {
        // Locked and maintenance are both on, with a required version 2 above versionCode 1, yet
        // the locked title shows and its dialog has no cancel button.
        Dialog dialog = statusDialog(true, true, 2, true);
        assertEquals(splash.getString(R.string.title_app_locked), text(dialog, R.id.titleDialog));
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_dialog).getVisibility());
        dialog.findViewById(R.id.ok_dialog).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void maintenanceComesBeforeUpdateAndItsOkClosesTheApp() throws Exception {
        // With maintenance and a required version 2, the maintenance title shows, so maintenance
        // is checked ahead of the version.
        Dialog dialog = statusDialog(false, true, 2, true);
        assertEquals(splash.getString(R.string.title_server_maintenance), text(dialog, R.id.titleDialog));
        dialog.findViewById(R.id.ok_dialog).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void requiredNewVersionOpensTheStoreAndClosesTheApp() throws Exception {
        // Only the version rule applies here, so OK reads the download string and opens the store
        // page for this package before finishing.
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
        // Each pair is {server version, required flag}. None of them is both newer than
        // versionCode 1 and required, so each must pass straight to MainActivity.
        int[][] cases = {{2, 0}, {0, 1}, {1, 1}};   // server version, required
        for (int[] status : cases) {
            server.setAppStatus(false, false, status[0], status[1] == 1);
            startSplash();
            // The splash finishes once it has started the next screen, so finishing marks the end
            // of the check.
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

    @Test
    public void blockingDialogsStayWhenTheScreenIsRotated() throws Exception {
        int[] titles = {R.string.title_app_locked, R.string.title_server_maintenance, R.string.title_new_version};
        for (int i = 0; i < titles.length; i++) {
            statusDialog(i == 0, i == 1, 2, true);
            // recreate destroys and rebuilds the activity as a rotation does, and the latest
            // dialog afterwards must still show with the same title.
            splash = controller.recreate().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(splash.getString(titles[i]), text(dialog, R.id.titleDialog));
        }
        // The last loop pass set the required update, so OK on the surviving dialog opens the
        // store page.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_dialog).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + splash.getPackageName(),
                shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void anAnswerAfterLeavingTheAppShowsItsDialogOnReturn() throws Exception {
        // Maintenance with version 1, not required, so the expected answer is the maintenance
        // dialog alone.
        server.setAppStatus(false, true, 1, false);
        // The stub server's answer, held back until the app is left
        CountDownLatch left = new CountDownLatch(1);
        // The handler blocks on the latch, then drops the /api/v1/ prefix from the path and
        // repeats the call against the regular server's root through ServiceHandler, returning
        // that answer.
        HttpServer slow = answering(path -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return new ServiceHandler().makeServiceCall(server.getApiRoot() + path.substring("/api/v1/".length()), 1, null);
        });
        startSplash();
        // The splash is paused, its state saved and stopped before the latch opens, so the answer
        // arrives while the app is in the background.
        controller.pause().saveInstanceState(new Bundle()).stop();
        left.countDown();
        // Waits until a fragment with an empty tag is added, which shows the answer was handled
        // while the activity was stopped.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.getFragmentManager().findFragmentByTag("") != null;
            }
        });
        // Bringing the activity back must show the maintenance dialog that was added while it was
        // stopped.
        controller.restart().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(splash.getString(R.string.title_server_maintenance), text(ShadowDialog.getLatestDialog(), R.id.titleDialog));
        slow.stop(0);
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
        // setup runs create, start and resume, so the splash asks the server for the status
        // straight away.
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        splash = controller.get();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
