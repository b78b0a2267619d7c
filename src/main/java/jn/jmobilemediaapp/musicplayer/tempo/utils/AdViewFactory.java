/*
 * Thin wrapper over the Tempo_Pref preferences file that stores one string, the sort clause.
 */
package jn.jmobilemediaapp.musicplayer.tempo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the album song order ("sortBy" in Tempo_Pref), which SongLoader.load reads.
 */
public class AdViewFactory {

    private final SharedPreferences prefs;

    private AdViewFactory(Context context) {
        prefs = context.getSharedPreferences("Tempo_Pref", Context.MODE_PRIVATE);
    }

    /**
     * A new wrapper each call; all of them share one preferences file.
     */
    public static AdViewFactory getInstance(Context context) {
        return new AdViewFactory(context);
    }

    /**
     * sortOrder is a MediaStore audio ORDER BY clause, e.g. TITLE_KEY + " DESC".
     */
    public void sortBy(String sortOrder) {
        // commit writes before returning, so the next SongLoader.load reads the new order.
        prefs.edit().putString("sortBy", sortOrder).commit();
    }
}
