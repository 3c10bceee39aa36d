// Stand-in for Remember: static string/boolean settings kept in one SharedPreferences file.
package com.tumblr.remember;

import android.content.Context;
import android.content.SharedPreferences;

public final class Remember {
    private static SharedPreferences sPrefs;

    private Remember() {
    }

    public static void init(Context context, String sharedPrefsName) {
        sPrefs = context.getApplicationContext().getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String fallback) {
        return sPrefs.getString(key, fallback);
    }

    public static boolean getBoolean(String key, boolean fallback) {
        return sPrefs.getBoolean(key, fallback);
    }

    public static void putString(String key, String value) {
        sPrefs.edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).apply();
    }
}
