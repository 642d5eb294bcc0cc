// Stand-in for the ShareSDK sign-in/share SDK (not served by Maven Central): the name of the
// SinaWeibo platform, for ShareSDK.getPlatform and OnekeyShare.setPlatform.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
