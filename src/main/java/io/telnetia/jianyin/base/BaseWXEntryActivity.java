/*
 * Receives WeChat's callbacks through the share library's handler activity and routes them to the
 * WeChat API handler. onCreate builds the API object and passes the launch intent to it;
 * onNewIntent does the same for each later intent. Each response is logged, and
 * login-authorisation responses (type 1) are sorted by error code. After every response the
 * activity closes itself.
 */
package io.telnetia.jianyin.base;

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

public class BaseWXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {
    /**
     * Created in onCreate and used again in onNewIntent, which relies on onCreate having run
     * first.
     */
    private IWXAPI api;
    private Logger logger = LoggerFactory.getLogger(BaseWXEntryActivity.class);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this,
                SocialUtils.Wechat_AppId);
        // Passing this as the handler makes the WeChat SDK call onReq or onResp for the intent's
        // payload.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return this newest one rather
        // than the launch intent.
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
     * Requests sent from WeChat are accepted and ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        logger.d("baseResp_" + baseResp);
        logger.d("baseRespType_" + baseResp.getType());

        // Only type 1 gets further handling; any other response type is just logged before the
        // activity closes.
        switch (baseResp.getType()) {
            // 授权登录的返回
            case 1:
                weChatLoginCallBack(baseResp);
                break;
        }

        // Runs for every response type, so this screen never stays open after handling one
        // callback.
        finish();
    }

    private void weChatLoginCallBack(BaseResp baseResp) {
        int errCode = baseResp.errCode;
        logger.d("errCode_" + errCode);

        // Denied, cancelled and successful logins are only logged. Only an unrecognised error code
        // reaches UIHelper.hideMaterLoading().
        switch (errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                logger.d("WeChat_Login_Failure");

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                logger.d("WeChat_Login_Cancel");

                break;
            case BaseResp.ErrCode.ERR_OK:
                logger.d("WeChat_Login_Success");

                break;
            default:
                logger.d("WeChat_Login_Unknown");
                UIHelper.hideMaterLoading();
                break;
        }
    }
}
