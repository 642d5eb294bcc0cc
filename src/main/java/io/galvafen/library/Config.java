package io.galvafen.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * 应用配置
 * Settings kept in the SharedPreferences file "config" of the running BaseContext. Writes use
 * commit(), so a value is on disk when the put returns. Also gives the app's data folders.
 */
public class Config {
    /**
     * Folder under getDataPath() that holds the raw images of each work.
     */
    public static final String IMAGES_PATH = "images";
    private static final String PREFERENCES_NAME = "config";

    private static SharedPreferences preferences() {
        return BaseContext.me().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored string, or null when the key is absent.
     */
    public static String getString(String key) {
        return preferences().getString(key, null);
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).commit();
    }

    /**
     * The stored int, or 0 when the key is absent.
     */
    public static int getInt(String key) {
        return preferences().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).commit();
    }

    /**
     * The stored long, or 0 when the key is absent.
     */
    public static long getLong(String key) {
        return preferences().getLong(key, 0);
    }

    public static void putLong(String key, long value) {
        preferences().edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).commit();
    }

    public static void remove(String key) {
        preferences().edit().remove(key).commit();
    }

    /**
     * The app's data folder, ending with a separator: the app-specific external files folder
     * (which DownloadManager and the camera can write to), or the internal files folder when
     * external storage is not available.
     */
    public static String getDataPath() {
        File dir = BaseContext.me().getExternalFilesDir(null);
        if (dir == null) {
            dir = BaseContext.me().getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Folder for cached images such as camera captures, under getDataPath().
     */
    public static String getImageCachePath() {
        return getDataPath() + "image_cache" + File.separator;
    }
}
