// Stand-in for the MiPush SDK (not served by Maven Central). There is no push service here: the
// client keeps what the app registers (the app id, the alias and the user account) in the app's
// own preferences file "mipush", as a push service would know it, and logs each call.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class MiPushClient {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        prefs(context).edit().putString("app_id", appId).apply();
        Logger.log("registerPush " + appId);
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().clear().apply();
        Logger.log("unregisterPush");
    }

    public static void setAlias(Context context, String alias, String category) {
        prefs(context).edit().putString("alias", alias).apply();
        Logger.log("setAlias " + alias);
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        prefs(context).edit().putString("user_account", userAccount).apply();
        Logger.log("setUserAccount " + userAccount);
    }
}
