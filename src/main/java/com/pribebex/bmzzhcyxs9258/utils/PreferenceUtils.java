/*
 * Stores ints and strings in one private shared-preferences file through static methods. init must
 * run before any getter or save, because every other method uses the static preferences and editor
 * that init sets. Ints are written as decimal strings and parsed back, and each save commits at
 * once.
 */
package com.pribebex.bmzzhcyxs9258.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    public static int getInt(String key, int defaultValue) {
        // A stored value that is not a decimal int makes parseInt throw NumberFormatException.
        String value = preferences.getString(key, String.valueOf(defaultValue));
        return Integer.parseInt(value);
    }

    public static String getString(String key) {
        return preferences.getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void init(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("com.pribebex.bmzzhcyxs9258", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = preferences.edit();
        }
    }

    public static void save(String key, int value) {
        editor.putString(key, String.valueOf(value));
        editor.commit();
    }

    public static void save(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

}
