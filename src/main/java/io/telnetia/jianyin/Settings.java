package io.telnetia.jianyin;

import io.galvafen.library.Config;

/**
 * app 配置信息（存储App本地配置数据）
 */
public class Settings {

    //首次启动
    private final static String CONFIG_FIRST_OPEN = "config_first_open";

    //接收提醒关键字
    private static final String KEY_ONLY_NOTFIY = "key_only_notify";

    //是否允许wifi上传草稿
    private static final String KEY_ONLY_WIFI_UPLOAD = "key_only_wifi_upload";

    /**
     * This flag lives only in memory, so it resets to false on every process start, unlike the
     * flags stored in Config.
     */
    private static boolean isAskToUseWifi = false;

    /**
     * 是否首次启动（默认值true）
     */
    public static boolean isFirstOpen() {
        // Returns true until setFirstOpen stores a value.
        return Config.getBoolean(CONFIG_FIRST_OPEN, true);
    }

    /**
     * 设置是否首次打开App
     *
     * @param isFirstOpen 是否是首次打开App
     */
    public static void setFirstOpen(boolean isFirstOpen) {
        Config.putBoolean(CONFIG_FIRST_OPEN, isFirstOpen);
    }

    /**
     * 是否接收通知提醒
     *
     * @return true or false 默认值：false
     */
    public static boolean isNotify() {
        // Changing the key strings would make previously stored values unreadable, and they would
        // fall back to their defaults.
        return Config.getBoolean(KEY_ONLY_NOTFIY, false);
    }

    /**
     * 设置是否接收通知提醒
     *
     * @param isOnlyNotify true or false
     */
    public static void setNotify(boolean isOnlyNotify) {
        Config.putBoolean(KEY_ONLY_NOTFIY, isOnlyNotify);
    }

    /**
     * 是否允许wifi上传草稿
     *
     * @return true or false 默认值：false
     */
    public static boolean isUseWifi() {
        return Config.getBoolean(KEY_ONLY_WIFI_UPLOAD, false);
    }

    /**
     * 设置是否允许wifi上传草稿
     *
     * @param isOnlyWifiUpload true or false
     */
    public static void setUseWifi(boolean isOnlyWifiUpload) {
        Config.putBoolean(KEY_ONLY_WIFI_UPLOAD, isOnlyWifiUpload);
    }

    public static boolean isAskedUseWifi() {
        return isAskToUseWifi;
    }

    public static void setIsAskToUseWifi(boolean isAsk) {
        isAskToUseWifi = isAsk;
    }

}
