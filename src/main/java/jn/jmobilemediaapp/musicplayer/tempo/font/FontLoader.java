/*
 * Caches Typeface objects by asset path in a static map, so each font file is read from assets
 * once per process.
 */
package jn.jmobilemediaapp.musicplayer.tempo.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Fonts from assets/, each loaded once.
 */
public class FontLoader {

    private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

    /**
     * Synchronized so two threads cannot both miss the cache and load the same font twice.
     */
    public static synchronized Typeface getTypeface(String name, Context context) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            cache.put(name, typeface);
        }
        return typeface;
    }
}
