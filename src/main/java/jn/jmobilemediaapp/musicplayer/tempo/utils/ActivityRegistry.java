/*
 * Fixed theme settings: a constant theme key and a status bar colour applied per activity.
 */
package jn.jmobilemediaapp.musicplayer.tempo.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import jn.jmobilemediaapp.musicplayer.tempo.R;

/**
 * The theme-engine config in force. The app has no theme choice, so it is always "light_theme".
 */
public class ActivityRegistry {

    public static String getKey(Context context) {
        return "light_theme";
    }

    /**
     * Applies the config's colours: the status bar takes the dark primary colour.
     */
    public static void register(Activity activity) {
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        }
    }
}
