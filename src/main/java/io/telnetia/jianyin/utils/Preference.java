/*
 * Wraps one private SharedPreferences file, opened by name in the constructor, with typed one-call
 * writers and readers. Each apply overload opens its own editor and saves asynchronously, while
 * edit() exposes a raw editor for grouping several changes.
 */
package io.telnetia.jianyin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Set;

public class Preference {
    private SharedPreferences _prefs;

    public Preference(Context ctx, String name) {
        _prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences prefs() {
        return _prefs;
    }

    public Editor edit() {
        return _prefs.edit();
    }

    /**
     * A fresh editor per call means each value is written separately; use edit() to change several
     * keys in one batch.
     */
    public void apply(String key, String value) {
        Editor e = _prefs.edit();
        e.putString(key, value);
        e.apply();
    }

    public void apply(String key, boolean value) {
        Editor e = _prefs.edit();
        e.putBoolean(key, value);
        e.apply();
    }

    public void apply(String key, int value) {
        Editor e = _prefs.edit();
        e.putInt(key, value);
        e.apply();
    }

    public void apply(String key, long value) {
        Editor e = _prefs.edit();
        e.putLong(key, value);
        e.apply();
    }

    public void apply(String key, float value) {
        Editor e = _prefs.edit();
        e.putFloat(key, value);
        e.apply();
    }

    public void apply(String key, Set<String> value) {
        Editor e = _prefs.edit();
        e.putStringSet(key, value);
        e.apply();
    }

    /**
     * Each get overload returns def when the key is absent; a key stored under a different type
     * makes SharedPreferences throw ClassCastException.
     */
    public String get(String key, String def) {
        return _prefs.getString(key, def);
    }

    public boolean get(String key, boolean def) {
        return _prefs.getBoolean(key, def);
    }

    public int get(String key, int def) {
        return _prefs.getInt(key, def);
    }

    public long get(String key, long def) {
        return _prefs.getLong(key, def);
    }

    public float get(String key, float def) {
        return _prefs.getFloat(key, def);
    }

    public Set<String> get(String key, Set<String> def) {
        return _prefs.getStringSet(key, def);
    }

}
