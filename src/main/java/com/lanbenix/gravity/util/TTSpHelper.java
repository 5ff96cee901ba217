package com.lanbenix.gravity.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: one SharedPreferences file, shared by every screen.
 */
public class TTSpHelper {
    private static TTSpHelper instance;
    private final SharedPreferences preferences;

    private TTSpHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("gravity", Context.MODE_PRIVATE);
    }

    public static synchronized TTSpHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TTSpHelper(context);
        }
        return instance;
    }

    /**
     * A key never stored gives "", so callers can test it without a null check.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
