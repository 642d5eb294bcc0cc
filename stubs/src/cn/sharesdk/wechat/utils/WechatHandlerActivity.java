// Stand-in for the ShareSDK sign-in/share SDK (not served by Maven Central): the activity that
// WeChat opens to hand over its messages. No WeChat client exists here, so the two hooks are
// never called by this stand-in.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
