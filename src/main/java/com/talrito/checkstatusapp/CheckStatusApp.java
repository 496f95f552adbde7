package com.talrito.checkstatusapp;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;

/**
 * Check status of the app: blocked, in maintenance, new version
 * isRequired?
 *
 */
public class CheckStatusApp {

	private final String TAG = CheckStatusApp.class.getName();
	private Context context;
	private Activity activity;
	private FragmentManager fragmentManager;
	private DownloadManager downloadManager;
	private static String idApp = null;
	/**
	 * Url to download the application for the clients
	 */
	private static String URL_DOWNLOAD_APP ;
	private int versionCode = 0;
    private StatusApp mStatusApp;
    private OnStatusDownloadedListener mListener;

	/**
	 * idApp is stored in a static field, so the newest instance's id is used by every instance.
	 * The store link is built from this context's package name.
	 */
	public CheckStatusApp(Context context, Activity activity, FragmentManager fragmentManager, String idApp, int versionCode) {
		this.context = context;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        CheckStatusApp.idApp = idApp;
		downloadManager = new DownloadManager(context);
        URL_DOWNLOAD_APP = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        this.versionCode = versionCode;
    }

	/**
	 * Does nothing without an id. The result arrives later through statusDownloaded, on the main
	 * thread.
	 */
	public void getStatusApp() {
		if(downloadManager != null && idApp != null) {
			downloadManager.checkStatusApp(idApp, CheckStatusApp.this);
		}
	}

    public void setOnStatusDownloadedListener(OnStatusDownloadedListener listener) {
        this.mListener = listener;
    }

    /**
     * Checks run in priority order: locked, then maintenance, then required update. Once one
     * matches, the listener is never called, even if the activity is finishing and the dialog is
     * skipped. The answer may come after the user left the app: the dialog is added all the same
     * (allowing state loss), so it is there when the app comes back.
     */
    public void statusDownloaded(StatusApp statusApp) {
		if(statusApp != null) {
            mStatusApp = statusApp;
			//App bloqueada en servidores
            if(isAppLocked()) {
				AppLockedDialog appLockedDialog = new AppLockedDialog();
                appLockedDialog.initialize(context);
				if(!activity.isFinishing()) {
					fragmentManager.beginTransaction().add(appLockedDialog, "").commitAllowingStateLoss();
				}
                return;
			}
			//Servidores en mantenimiento
            if(isServersInMaintenance()) {
				ServerInMaintenanceDialog serverInMaintenanceDialog = new ServerInMaintenanceDialog();
                serverInMaintenanceDialog.initialize(context);
				if(!activity.isFinishing()) {
					fragmentManager.beginTransaction().add(serverInMaintenanceDialog, "").commitAllowingStateLoss();
				}
                return;
			}
			//Nueva version disponible
            if(isNewVersionRequired()) {
				NewVersionAvaibleDialog newVersionAvaibleDialog = new NewVersionAvaibleDialog();
				newVersionAvaibleDialog.initialize(context, URL_DOWNLOAD_APP);
				if(!activity.isFinishing()) {
					fragmentManager.beginTransaction().add(newVersionAvaibleDialog, "").commitAllowingStateLoss();
				}
				return;
			}
		}

        // Needs a listener to be set. A null status skips every check and arrives here as null.
        mListener.onStatusDownloaded(statusApp);
    }

	private boolean isServersInMaintenance() {
		return mStatusApp != null && mStatusApp.isInMaintenance();
	}
	private boolean isAppLocked() {
		return mStatusApp != null && mStatusApp.isLocked();
	}
	private boolean isNewVersionRequired() {
		// Only a strictly higher server version that is also flagged Required forces an update.
		// With a local 11, server 12 does and server 11 does not.
		return mStatusApp != null && mStatusApp.getVersion() > versionCode && mStatusApp.isRequired();
	}

}
