// Stand-in for Google Mobile Ads' AdView: a banner that never fills.
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad is ever filled: the listener, if any, is told so at once. */
    public void loadAd(AdRequest adRequest) {
        // A missing ad size or ad unit id passes here, whereas Google's AdView throws instead.
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.NO_FILL);
        }
    }
}
