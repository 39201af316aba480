// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service: a request for an ad.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {}

    public static class Builder {

        /** No real ad is ever served, so test devices change nothing. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
