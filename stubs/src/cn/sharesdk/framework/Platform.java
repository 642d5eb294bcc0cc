// Stand-in for the ShareSDK sign-in/share SDK (not served by Maven Central): one sign-in platform.
// authorize() reports through the listener, on the main thread: onComplete with the account set by
// ShareSDK.setAuthorizeAccount, else onError (no WeChat client for the WeChat platforms, no
// sign-in service for the others).
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class Platform {

    private static final int ACTION_AUTHORIZING = 1;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void removeAccount(boolean removeCookie) {
        db.put(null, null);
    }

    /**
     * With no platform app here, single sign-on is never used.
     */
    public void SSOSetting(boolean disable) {
    }

    public void authorize() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                String[] account = ShareSDK.getAuthorizeAccount(name);
                if (account != null) {
                    db.put(account[0], account[1]);
                    HashMap<String, Object> res = new HashMap<String, Object>();
                    res.put("id", account[0]);
                    res.put("nickname", account[1]);
                    listener.onComplete(Platform.this, ACTION_AUTHORIZING, res);
                } else if (Wechat.NAME.equals(name) || WechatMoments.NAME.equals(name)) {
                    listener.onError(Platform.this, ACTION_AUTHORIZING, new WechatClientNotExistException());
                } else {
                    listener.onError(Platform.this, ACTION_AUTHORIZING,
                            new Throwable("no " + name + " sign-in service is available"));
                }
            }
        });
    }
}
