// Stand-in for Google Mobile Ads' AdSize: only the banner size constant the app uses.
package com.google.android.gms.ads;

public final class AdSize {

    /** The banner size the app asks for. */
    public static final AdSize g = new AdSize();

    private AdSize() {
    }
}
