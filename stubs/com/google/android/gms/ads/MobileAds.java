// A stand-in for the Google Mobile Ads SDK's MobileAds (only the members this app calls). It
// contacts no server and loads nothing: initialize does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
