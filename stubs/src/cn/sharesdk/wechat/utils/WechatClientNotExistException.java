// Stand-in for the ShareSDK sign-in/share SDK (not served by Maven Central): the error reported when
// no WeChat client is installed.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {

    public WechatClientNotExistException() {
        super("WeChat client is not installed");
    }
}
