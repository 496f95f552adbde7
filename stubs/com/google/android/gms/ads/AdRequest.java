// A stand-in for the Google Mobile Ads SDK's AdRequest (only the members this app calls). No request
// is ever sent, so the test devices it is built with are accepted and not kept.
package com.google.android.gms.ads;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
