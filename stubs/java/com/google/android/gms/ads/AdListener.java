/*
 * Stand-in for Google Mobile Ads' AdListener (see AdRequest): empty unless overridden.
 */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
