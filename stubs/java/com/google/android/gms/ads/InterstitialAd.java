/*
 * Stand-in for Google Mobile Ads' InterstitialAd (see AdRequest). With no ad network here,
 * loadAd leaves the ad loaded, and show counts it as shown and closed at once: it is no longer
 * loaded and the listener's onAdClosed runs, so the code after an ad runs as on a device.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        adListener.onAdClosed();
    }
}
