// Stand-in for the ShareSDK sign-in/share SDK (not served by Maven Central): a message from WeChat.
// No WeChat client exists here, so none is ever made; only the type is needed.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
}
