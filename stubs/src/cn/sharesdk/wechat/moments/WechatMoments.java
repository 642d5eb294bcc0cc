// Stand-in for the ShareSDK sign-in/share SDK (not served by Maven Central): the name of the
// WechatMoments platform, for ShareSDK.getPlatform and OnekeyShare.setPlatform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
