package io.telnetia.jianyin.utils;

import android.content.Context;

/**
 * Prefs
 */
public class Prefs {

    private static Preference _prefs;

    /**
     * init: the preference file is named after the package name
     */
    public static void init(Context context) {
        _prefs = new Preference(context, context.getPackageName());
    }
}
