// Stand-in for the Youzan shop SDK (not served by Maven Central). The shop's pages come from its
// maker's hosts and are not rebuilt here; this keeps the shop session that its web views would
// send: sync() puts the session cookie into the WebView cookie store of the shop hosts, and
// userLogout() removes it.
package com.youzan.androidsdk;

import android.content.Context;
import android.webkit.CookieManager;

import com.youzan.mobile.growinganalytics.ContextProvider;

public class YouzanSDK {

    static final String[] SHOP_HOSTS = {"https://h5.youzan.com", "https://h5.koudaitong.com"};

    private static YouzanToken token;

    /**
     * Also makes the application context the one the SDK's pages start screens from.
     */
    public static void init(Context context, String clientId, YouzanSDKAdapter adapter) {
        ContextProvider.context = context.getApplicationContext();
    }

    public static void sync(Context context, YouzanToken youzanToken) {
        token = youzanToken;
        if (youzanToken.cookieKey != null && youzanToken.cookieValue != null) {
            for (String host : SHOP_HOSTS) {
                CookieManager.getInstance().setCookie(host, youzanToken.cookieKey + "=" + youzanToken.cookieValue + ";path=/");
            }
        }
    }

    public static void userLogout(Context context) {
        if (token != null && token.cookieKey != null) {
            for (String host : SHOP_HOSTS) {
                CookieManager.getInstance().setCookie(host, token.cookieKey + "=;max-age=0;path=/");
            }
        }
        token = null;
    }
}
