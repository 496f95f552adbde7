/*
 * CheckStatusApp calls this with the parsed status, or null when none was read.
 */
package com.talrito.checkstatusapp;

public interface OnStatusDownloadedListener {

    public void onStatusDownloaded(StatusApp statusApp);

}
