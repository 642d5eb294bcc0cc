/*
 * Stores one boolean per key in the private "guide" preferences: false until setIsGuided marks the
 * key true, with apply writing in the background.
 */
package io.galvafen.telnetia.util.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录各编辑页的新手引导是否已经看过
 */
public class MyPreferences {

    private static final String PREFS_NAME = "guide";

    public static boolean activityIsGuided(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setIsGuided(Context context, String key) {
        prefs(context).edit().putBoolean(key, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
