// Stand-in for Google Mobile Ads' InterstitialAd: a full-screen ad that never fills and never shows.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad is ever filled: the listener, if any, is told so at once. */
    public void loadAd(AdRequest adRequest) {
        // A missing ad unit id passes here, whereas Google's InterstitialAd throws instead.
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.NO_FILL);
        }
    }

    /** Whether an ad is loaded: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad: there is none. */
    public void show() {
    }
}
