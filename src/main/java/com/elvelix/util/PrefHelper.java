/*
 * Thin static accessors for booleans, strings and ints in a private SharedPreferences file chosen
 * by name on each call. Every getter falls back to its def argument when the key is absent, and
 * every setter stores through apply().
 */
package com.elvelix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in a named SharedPreferences file.
 */
public class PrefHelper {
    private static SharedPreferences prefs(Context context, String file) {
        // MODE_PRIVATE keeps the file to this app. The system hands back the same instance for the
        // same name, so looking it up on every call does not reload the file.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return prefs(context, file).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        // apply() updates memory at once and writes to disk later, so a get right after it in the
        // same process already sees the new value.
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String file, String key, String def) {
        return prefs(context, file).getString(key, def);
    }

    public static void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String file, String key, int def) {
        return prefs(context, file).getInt(key, def);
    }

    public static void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }
}
