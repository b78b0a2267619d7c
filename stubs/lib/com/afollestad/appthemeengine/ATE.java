// Stand-in for App Theme Engine's config editor (the app imports it as `a_2`): the values set on a
// named config are kept in one SharedPreferences file, under keys prefixed by the config name.
package com.afollestad.appthemeengine;

import android.content.Context;
import android.content.SharedPreferences;

public class a_2 {

    private static final String PREFS = "app_theme_engine";

    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;
    private final String name;

    private a_2(Context context, String name) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.editor = prefs.edit();
        this.name = name + ".";
    }

    /** The editor of the config with this name. */
    public static a_2 a(Context context, String name) {
        return new a_2(context, name);
    }

    /** Whether this config has been committed with b(). */
    public boolean a() {
        return prefs.getBoolean(name + "committed", false);
    }

    /** Theme style resource. */
    public a_2 a(int themeRes) {
        editor.putInt(name + "theme", themeRes);
        return this;
    }

    /** Primary colour resource. */
    public a_2 c(int colorRes) {
        editor.putInt(name + "primary_color_res", colorRes);
        return this;
    }

    /** Accent colour resource. */
    public a_2 f(int colorRes) {
        editor.putInt(name + "accent_color_res", colorRes);
        return this;
    }

    public a_2 a(boolean value) {
        editor.putBoolean(name + "flag_a", value);
        return this;
    }

    public a_2 b(boolean value) {
        editor.putBoolean(name + "flag_b", value);
        return this;
    }

    public a_2 c(boolean value) {
        editor.putBoolean(name + "flag_c", value);
        return this;
    }

    /** Commits the values set, and marks the config as committed. */
    public void b() {
        editor.putBoolean(name + "committed", true).commit();
    }
}
