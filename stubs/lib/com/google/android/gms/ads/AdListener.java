// Stand-in for Google Mobile Ads' AdListener: the load callbacks, empty until the app overrides them.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad failed to load, with an error code. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad loaded (never happens with these stand-ins). */
    public void onAdLoaded() {
    }
}
