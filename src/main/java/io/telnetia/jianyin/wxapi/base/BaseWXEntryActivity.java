/*
 * Receives callbacks from the WeChat SDK. onCreate builds an IWXAPI for the configured app id and
 * passes it the launching intent, with this activity as the event handler. onNewIntent repeats
 * that hand-off when a running instance gets a fresh intent. The SDK then calls onResp, which acts
 * only on login responses and closes the activity after every response. The api field is set in
 * onCreate and is used again by onNewIntent.
 */
package io.telnetia.jianyin.wxapi.base;

import android.content.Intent;
import android.os.Bundle;

import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.galvafen.library.common.UIHelper;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;
import io.telnetia.jianyin.utils.SocialUtils;

/**
 * desc   : 微信SDK入口回调
 * 微信sdk要求返回的Activity名称为脚下的wxapi.WXEntryActivity
 */
public class BaseWXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {
    // response type of a WeChat login (auth) request
    private static final int RETURN_MSG_TYPE_LOGIN = 1;

    private Logger logger = LoggerFactory.getLogger(BaseWXEntryActivity.class);
    /**
     * Assigned in onCreate; onNewIntent dereferences it without a null check.
     */
    private com.tencent.mm.sdk.openapi.IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, SocialUtils.Wechat_AppId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this one instead of the
        // launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        logger.d("Msg_" + msg);
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        logger.d("Msg_" + msg);
    }

    /**
     * Requests from WeChat are ignored, and unlike responses they do not finish the activity.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        logger.d("baseResp_" + baseResp);
        logger.d("baseRespType_" + baseResp.getType());
        // Only type 1 goes to the login handler; any other type is only logged before finishing.
        switch (baseResp.getType()) {
            case RETURN_MSG_TYPE_LOGIN:

                weChatLoginCallBack(baseResp);
                break;

            default:
                break;
        }
        // Reached for every response type, so the activity closes as soon as the SDK delivers a
        // result.
        finish();
    }

    /**
     * Only logs the result code. The default branch alone also hides the loading indicator, so
     * success, cancel and denied leave it as it is.
     */
    private void weChatLoginCallBack(BaseResp baseResp) {
        int errCode = baseResp.errCode;
        logger.d("errCode_" + errCode);
        switch (errCode) {
            case BaseResp.ErrCode.ERR_OK:
                logger.d("WeChat_Login_Success");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                logger.d("WeChat_Login_Cancel");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                logger.d("WeChat_Login_Failure");
                break;
            default:
                logger.d("WeChat_Login_Unknown");
                UIHelper.hideMaterLoading();
                break;
        }
    }
}
