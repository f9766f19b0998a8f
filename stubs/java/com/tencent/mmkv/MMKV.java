package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for Tencent MMKV (native key-value store): the default store kept in SharedPreferences. */
public class MMKV {

    private static Context appContext;
    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static String initialize(Context context) {
        appContext = context.getApplicationContext();
        return appContext.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        // Calling this before initialize fails here with a NullPointerException on appContext,
        // whereas MMKV throws IllegalStateException.
        return new MMKV(appContext.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
    }

    public boolean encode(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean decodeBool(String key) {
        return prefs.getBoolean(key, false);
    }
}
