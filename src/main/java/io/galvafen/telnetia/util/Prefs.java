/*
 * Static facade over one Preference whose file is named after the app's package. init must run
 * before any other method; until then _prefs is null and every call throws NullPointerException.
 * Besides typed pass-through setters and getters, it stores a List<String> as a string set and
 * reads it back as a list.
 */
package io.galvafen.telnetia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Prefs
 */
public class Prefs {

	private static Preference _prefs;

	/**
	 * init
	 */
	public static void init(Context context) {
		// Calling init again replaces the wrapper, but because the file name is the package name,
		// the same file is reopened.
		_prefs = new Preference(context, context.getPackageName());
	}

	/**
	 * get prefs
	 */
	public static SharedPreferences prefs() {
		return _prefs.prefs();
	}

	/**
	 * set
	 * @param key
	 * @param val
     */
	public static void set(String key, boolean val) {
		_prefs.apply(key, val);
	}

	public static void set(String key, int val) {
		_prefs.apply(key, val);
	}

	public static void set(String key, long val) {
		_prefs.apply(key, val);
	}

	public static void set(String key, float val) {
		_prefs.apply(key, val);
	}

	public static void set(String key, String val) {
		_prefs.apply(key, val);
	}

	public static void set(String key, Set<String> val) {
		_prefs.apply(key, val);
	}

	/**
	 * get
	 * @param key
	 * @param val
     * @return
     */
	public static boolean get(String key, boolean val) {
		return _prefs.get(key, val);
	}

	public static int get(String key, int val) {
		return _prefs.get(key, val);
	}

	public static long get(String key, long val) {
		return _prefs.get(key, val);
	}

	public static float get(String key, float val) {
		return _prefs.get(key, val);
	}

	public static String get(String key, String val) {
		return _prefs.get(key, val);
	}

	public static Set<String> get(String key, Set<String> val) {
		return _prefs.get(key, val);
	}


	//-----------------------------------------------------------//
	//													         //
	// array													 //
	//													         //
	//-----------------------------------------------------------//

	public static void set(String key, List<String> list) {
		// Duplicates collapse: ["a","b","a"] is stored as {a,b}. The order that get later returns
		// depends on the Set that SharedPreferences gives back, not on this LinkedHashSet.
		Set<String> set = new LinkedHashSet<>();
		for(String str: list) {
			set.add(str);
		}
		_prefs.apply(key, set);
	}

	public static List<String> get(String key) {
		Set<String> set = new LinkedHashSet<>();
		// A missing key returns the empty default, so the result is an empty list; copying into an
		// ArrayList also leaves the stored set untouched.
		set = _prefs.get(key, set);
		List<String> list = new ArrayList<>(set);
		return list;
	}
}
