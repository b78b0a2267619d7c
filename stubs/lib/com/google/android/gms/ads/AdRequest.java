// Stand-in for Google Mobile Ads' AdRequest and its Builder: a request that carries nothing,
// since no ad is ever served.
package com.google.android.gms.ads;

public final class AdRequest {

    /** Error code passed to AdListener.onAdFailedToLoad: the request got no ad. */
    static final int NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        /** Adds a test device id; there is nothing to test against, so it is dropped. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
