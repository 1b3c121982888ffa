/*
 * Stand-in for Google Mobile Ads' AdRequest: the ad service needs Google Play services and
 * Google's servers, which can't be had here. Only what the app calls.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
