package com.dalrirex.adswappsstudio.interfaces;

import com.dalrirex.adswappsstudio.objects.ObjectAds;

import java.util.ArrayList;

/**
 * Receives the ads of a download started with AdViewWapps.downloadAdsDalriRex, on the main thread.
 * The list is null when the download or its JSON failed, and may be empty.
 */
public interface OnAdsDownloadedListener {

    public void onAdsDownloaded(ArrayList<ObjectAds> arrayAds);

}
