/*
 * Holds the WeChat app id that BaseWXPayEntryActivity passes to WXAPIFactory.
 */
package io.galvafen.telnetia.util;

/**
 * 第三方平台的应用标识（占位值，发布时换成在微信开放平台申请的AppID）
 */
public class SocialUtils {

    public static final String Wechat_AppId = "WECHAT_APP_ID_PLACEHOLDER";
}
