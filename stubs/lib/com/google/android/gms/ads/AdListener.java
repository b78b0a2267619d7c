// Stand-in for Google Mobile Ads' AdListener: the load callbacks, named as the app overrides them.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad failed to load, with an error code. */
    public void a(int errorCode) {
    }

    /** The ad loaded (never happens with these stand-ins). */
    public void a() {
    }
}
