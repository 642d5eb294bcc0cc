// Stand-in for the ShareSDK sign-in/share SDK (not served by Maven Central): the name of the
// QQ platform, for ShareSDK.getPlatform and OnekeyShare.setPlatform.
package cn.sharesdk.tencent.qq;

public class QQ {

    public static final String NAME = "QQ";
}
