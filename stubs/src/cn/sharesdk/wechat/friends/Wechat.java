// Stand-in for the ShareSDK sign-in/share SDK (not served by Maven Central): the name of the
// Wechat platform, for ShareSDK.getPlatform and OnekeyShare.setPlatform.
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
