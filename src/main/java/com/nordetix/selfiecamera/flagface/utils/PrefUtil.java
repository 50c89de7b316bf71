/*
 * Reads and writes single boolean values in a private SharedPreferences file that each call picks
 * by name.
 */
package com.nordetix.selfiecamera.flagface.utils;

import android.content.Context;

/**
 * Booleans in a named SharedPreferences file.
 */
public class PrefUtil {

    public static boolean getBoolean(Context context, String prefName, String key, boolean defValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String prefName, String key, boolean value) {
        // apply() writes to disk in the background and reports no result, but later reads in the
        // process already see the new value.
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
