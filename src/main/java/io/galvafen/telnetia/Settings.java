/*
 * Static access to app settings. The first-open flag (default true) and the Wi-Fi-only upload flag
 * (default false) are kept in Config, and the ask flag is kept only in memory. Changing the Wi-Fi
 * flag also resets UploadHelper's prompt state.
 */
package io.galvafen.telnetia;

import io.galvafen.telnetia.template.UploadHelper;
import io.galvafen.library.Config;

public class Settings {

    public static boolean isFirstOpen() {
        return Config.getBoolean(Settings.CONFIG_FIRST_OPEN, true);
    }

    public static void setFirstOpen(boolean isFirstOpen) {
        Config.putBoolean(Settings.CONFIG_FIRST_OPEN, isFirstOpen);
    }

    public static boolean isUseWifi() {
        return Config.getBoolean(KEY_ONLY_WIFI_UPLOAD, false);
    }

    /**
     * Enabling clears UploadHelper.isAskedTip and disabling calls setIsAsked(false); either way
     * the prompt state is reset before the flag is saved.
     */
    public static void setUseWifi(boolean isOnlyWifiUpload) {
        if (isOnlyWifiUpload) {
            UploadHelper.isAskedTip = false;
        }
        if (!isOnlyWifiUpload) {
            UploadHelper.setIsAsked(false);
        }
        Config.putBoolean(Settings.KEY_ONLY_WIFI_UPLOAD, isOnlyWifiUpload);
    }

    /**
     * Held only in memory, so it goes back to false each time the process starts.
     */
    private static boolean isAskToUseWifi = false;

    public static boolean isAskedUseWifi() {
        return isAskToUseWifi;
    }

    public static void setIsAskToUseWifi(boolean isAsk) {
        isAskToUseWifi = isAsk;
    }

    private static final String CONFIG_FIRST_OPEN = "config_first_open";
    private static final String KEY_ONLY_WIFI_UPLOAD = "key_only_wifi_upload";

}
