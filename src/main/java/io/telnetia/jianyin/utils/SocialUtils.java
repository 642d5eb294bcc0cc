/*
 * Holds the WeChat app id used by the WeChat callback screen and starts the share SDK with an
 * activity.
 */
package io.telnetia.jianyin.utils;

import android.app.Activity;

import cn.sharesdk.framework.ShareSDK;

/**
 * 第三方平台：微信的应用标识（占位值，发布时换成在微信开放平台申请的AppID）和分享SDK的初始化
 */
public class SocialUtils {

    public static final String Wechat_AppId = "WECHAT_APP_ID_PLACEHOLDER";

    public static void init(Activity activity) {
        ShareSDK.initSDK(activity);
    }
}
