// Stand-in for the ShareSDK sign-in/share SDK (not served by Maven Central). No platform account
// or app exists here, so a sign-in fails unless an account was set with setAuthorizeAccount.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, String[]> accounts = new HashMap<String, String[]>();

    /**
     * No sign-in web page is shown by this stand-in, so there are no cookies to remove.
     */
    public static void removeCookieOnAuthorize(boolean remove) {
    }

    /**
     * The real SDK reads the app's platform keys here; the stand-in has no platform to set up.
     */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }

    /**
     * The account that authorize() on the named platform signs in with (user id and name), e.g. in
     * a test. Null removes it.
     */
    public static void setAuthorizeAccount(String platformName, String userId, String userName) {
        if (userId == null) {
            accounts.remove(platformName);
        } else {
            accounts.put(platformName, new String[]{userId, userName});
        }
    }

    static String[] getAuthorizeAccount(String platformName) {
        return accounts.get(platformName);
    }
}
