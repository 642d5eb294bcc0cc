/*
 * Reports on the active network as given by ConnectivityManager. Each public method reads the
 * active NetworkInfo through the private helper. A null result, meaning no active network, counts
 * as not connected, or as "NONE" for the type name.
 */
package io.galvafen.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkUtils {

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前连接的网络是否是 WIFI
     */
    public static boolean isWifiAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 当前网络类型名称, 如 "WIFI"、"MOBILE"; 没有网络时为 "NONE"
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network can be active without being connected. In that case this still returns its
        // type name, while the two boolean checks give false.
        return info == null ? "NONE" : info.getTypeName();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
