// Stand-in for the JPush push SDK (not served by Maven Central). There is no push server here:
// alias and tags are taken as set, and a push reaches the app only through deliver(), which sends
// the broadcast that the app's push receiver is registered for in the manifest.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

    /** Broadcast actions, for the receiver's intent filter. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    /** Extras of the broadcast: the push's JSON extras, a custom message's text, a notification's title. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";

    private static final String TAG = "JPushInterface";

    private static Context sContext;
    private static boolean sDebug;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        if (sDebug) Log.d(TAG, "init " + sContext.getPackageName());
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        setAliasAndTags(context, alias, null, callback);
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (sDebug) Log.d(TAG, "alias " + alias + ", tags " + tags);
        callback.gotResult(0, alias, tags);
    }

    /**
     * Hands a push to the app started with init: sends the broadcast of the given action
     * (ACTION_MESSAGE_RECEIVED, ACTION_NOTIFICATION_RECEIVED or ACTION_NOTIFICATION_OPENED) with the
     * extras, to this app's package only.
     */
    public static void deliver(String action, Bundle extras) {
        if (sContext == null) {
            throw new IllegalStateException("JPushInterface.init was not called");
        }
        Intent intent = new Intent(action);
        intent.setPackage(sContext.getPackageName());
        intent.putExtras(extras);
        sContext.sendBroadcast(intent);
    }
}
