/*
 * Opens SearchActivity from any activity, with the default transition unless told otherwise.
 */
package jn.jmobilemediaapp.musicplayer.tempo.utils;

import android.app.Activity;
import android.content.Intent;

import jn.jmobilemediaapp.musicplayer.tempo.Activity.SearchActivity;

public class SearchLauncher {

    public static void launch(Activity activity) {
        launch(activity, true);
    }

    /**
     * animate false opens the search screen without a transition.
     */
    public static void launch(Activity activity, boolean animate) {
        activity.startActivity(new Intent(activity, SearchActivity.class));
        if (!animate) {
            // This must come right after startActivity; zero resources replace both the enter and
            // exit animations with none.
            activity.overridePendingTransition(0, 0);
        }
    }
}
