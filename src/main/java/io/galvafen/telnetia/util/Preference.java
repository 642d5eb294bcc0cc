/*
 * Wraps one private SharedPreferences file, opened by name, with typed single-key writers and
 * readers. Each apply overload opens its own editor and commits with SharedPreferences.apply, so
 * the value is visible in memory at once while the disk write finishes later. The get overloads
 * return the given default when the key is missing.
 */
package io.galvafen.telnetia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * SharedPreference 封装
 */
public class Preference {
	private SharedPreferences _prefs;

	/**
	 * constructor
	 * @param context
	 * @param name
	 */
	public Preference(Context context, String name) {
		// MODE_PRIVATE limits access to the file to this app.
		_prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * SharedPreferences
	 * @return
     */
	public SharedPreferences prefs() {
		return _prefs;
	}

	/**
	 * edit SharedPreferences.Editor
	 * @return
     */
	public SharedPreferences.Editor edit() {
		// Changes made through the returned Editor stay pending until the caller calls apply or
		// commit on it.
		return _prefs.edit();
	}

	/**
	 * apply
	 */
	public void apply(String k, String v) { SharedPreferences.Editor editor = _prefs.edit(); editor.putString(k, v).apply(); }
	public void apply(String k, boolean v) { SharedPreferences.Editor editor = _prefs.edit(); editor.putBoolean(k, v).apply(); }
	public void apply(String k, int v) { SharedPreferences.Editor editor = _prefs.edit(); editor.putInt(k, v).apply(); }
	public void apply(String k, long v) { SharedPreferences.Editor editor = _prefs.edit(); editor.putLong(k, v).apply(); }
	public void apply(String k, float v) { SharedPreferences.Editor editor = _prefs.edit(); editor.putFloat(k, v).apply(); }
	public void apply(String k, Set<String> v) { SharedPreferences.Editor editor = _prefs.edit(); editor.putStringSet(k, v).apply(); }

	/**
	 * get
	 * @param k
	 * @param v
     * @return
     */
	public String get(String k, String v) { return _prefs.getString(k, v); }
	public boolean get(String k, boolean v) { return _prefs.getBoolean(k, v); }
	public int get(String k, int v) { return _prefs.getInt(k, v); }
	public long get(String k, long v) { return _prefs.getLong(k, v); }
	public float get(String k, float v) { return _prefs.getFloat(k, v); }
	/**
	 * The Set returned by getStringSet must not be modified in place; copy it before changing it.
	 */
	public Set<String> get(String k, Set<String> v) { return _prefs.getStringSet(k, v); }
}
