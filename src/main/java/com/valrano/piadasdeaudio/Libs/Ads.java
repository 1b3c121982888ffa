/*
 * Holds one interstitial ad for the app in static fields and shows it on every second request.
 * startInterstitial must run before requestNewInterstitial or showInterstitial, which use
 * mInterstitialAd directly. When the ad closes, a new one starts loading and Utils.playNow is
 * called.
 */
package com.valrano.piadasdeaudio.Libs;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.valrano.piadasdeaudio.R;

public class Ads {
    public static InterstitialAd mInterstitialAd;

    /**
     * Static, so calls from any screen share one count.
     */
    private static int countRequest = 0;

    public static void startInterstitial(Context context) {
        mInterstitialAd = new InterstitialAd(context);

        mInterstitialAd.setAdUnitId(context.getString(R.string.banner_ad_interstitial_unit_id));

        // Quando o anúncio for fechado, começa a carregar um novo.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                Utils.playNow();
            }
        });

        requestNewInterstitial();
    }

    public static void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Mostra o anúncio do AdMob Interstitial
     */
    public static boolean showInterstitial() {
        countRequest++;

        // Example: calls 2 and 4 may show the ad, call 1 never does; an unloaded ad at call 2
        // waits until call 4.
        if (countRequest % 2 == 0) { // Mostra a cada 2 solicitações
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();

                return true;
            }
        }

        return false;
    }
}
