/*
 * Startup hook that preloads the alternate interstitial ad only when Myapplication reports a
 * network, so offline launches skip the request.
 */
package jn.jmobilemediaapp.musicplayer.tempo.startup;

import android.content.Context;

import jn.jmobilemediaapp.musicplayer.tempo.Myapplication;

public class AppInitializer {

    /**
     * Loads the interstitial that showInterstitialAdAlt shows, when the device is online.
     */
    public static void init(Context context) {
        if (Myapplication.isNetworkAvailable(context)) {
            Myapplication.loadInterstitialAdAlt(context);
        }
    }
}
