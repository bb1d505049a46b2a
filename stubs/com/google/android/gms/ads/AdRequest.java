// Stand-in for the ad request of Google's ads library (not rebuilt): carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /** Names a test device; nothing is asked of an ad server here. */
        public Builder addTestDevice(String deviceId) {
            // The id is ignored here, unlike the ads library, which records it.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
