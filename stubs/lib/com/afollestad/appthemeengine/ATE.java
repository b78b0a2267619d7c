// Stand-in for App Theme Engine's ATE and its config editor: the values set on a named config are
// kept in one SharedPreferences file, under keys prefixed by the config name.
package com.afollestad.appthemeengine;

import android.content.Context;
import android.content.SharedPreferences;

public class ATE {

    private static final String PREFS = "app_theme_engine";

    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;
    private final String name;

    private ATE(Context context, String name) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.editor = prefs.edit();
        this.name = name + ".";
    }

    /** The editor of the config with this name. */
    public static ATE config(Context context, String name) {
        return new ATE(context, name);
    }

    /** Whether this config has been committed. */
    public boolean isConfigured() {
        return prefs.getBoolean(name + "committed", false);
    }

    public ATE activityTheme(int themeRes) {
        editor.putInt(name + "theme", themeRes);
        return this;
    }

    public ATE primaryColorRes(int colorRes) {
        editor.putInt(name + "primary_color_res", colorRes);
        return this;
    }

    public ATE accentColorRes(int colorRes) {
        editor.putInt(name + "accent_color_res", colorRes);
        return this;
    }

    public ATE coloredActionBar(boolean value) {
        editor.putBoolean(name + "colored_action_bar", value);
        return this;
    }

    public ATE coloredNavigationBar(boolean value) {
        editor.putBoolean(name + "colored_navigation_bar", value);
        return this;
    }

    public ATE usingMaterialDialogs(boolean value) {
        editor.putBoolean(name + "using_material_dialogs", value);
        return this;
    }

    /** Commits the values set, and marks the config as configured. */
    public void commit() {
        // Only stores the values; nothing here themes an activity, as App Theme Engine applies
        // them to the screens that use the config.
        editor.putBoolean(name + "committed", true).commit();
    }
}
