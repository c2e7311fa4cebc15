/*
 * Wraps one private SharedPreferences file holding string and boolean settings. Each call fetches
 * the file by name from the given context, and writes use apply, so a value can be read back at
 * once while the disk write finishes in the background.
 */
package com.belretia.zpluskeygen.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one preferences file.
 */
public class SharedPrefs {

    /**
     * TestHost.clearPrefs clears the file by this same name, so a rename has to be made in both
     * places.
     */
    private static final String PREFS = "zpluskeygen_prefs";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key is unset, never null.
     */
    public static String getStringValue(String key, Context ctx) {
        return prefs(ctx).getString(key, "");
    }

    public static void setStringValue(String key, String value, Context ctx) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    public static void setABoolean(Context ctx, String key, boolean b) {
        prefs(ctx).edit().putBoolean(key, b).apply();
    }

    public static boolean isBooleanSet(Context ctx, String key) {
        // An unset key reads as false, the same as a key stored as false.
        return prefs(ctx).getBoolean(key, false);
    }
}
