/*
 * Activity that receives WeChat SDK callbacks. It builds an IWXAPI with the app ID from
 * SocialUtils, passes each incoming intent to it, and handles the resulting response. Responses of
 * type 1 go to the login handler, which only logs the outcome, and the activity finishes after any
 * response.
 */
package io.galvafen.telnetia.wxapi.base;

import android.content.Intent;
import android.os.Bundle;

import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.galvafen.telnetia.util.SocialUtils;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

/**
 * 微信回调类
 *
 */
public class BaseWXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {
    private IWXAPI api;
    private Logger logger = LoggerFactory.getLogger(BaseWXEntryActivity.class);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, SocialUtils.Wechat_AppId);
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see this one, then lets the API
        // dispatch it to onReq or onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    //微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq baseReq) {

    }

    //第三方应用发送到微信的请求处理后的响应结果，回调改方法
    //可通过baseResp.getType() 判断是什么请求
    //类型值为1：登录请求
    @Override
    public void onResp(BaseResp baseResp) {
        logger.d("baseResp_" + baseResp);
        logger.d("baseRespType_" + baseResp.getType());
        switch (baseResp.getType()) {
            case 1://微信登录请求
                weChatLoginCallBack(baseResp);
                break;
            default:
                break;
        }
        // Finishes after every response type, including those the switch ignores.
        finish();
    }

    /**
     * 微信返回的结果
     *
     * @param baseResp
     */
    private void weChatLoginCallBack(BaseResp baseResp) {
        int errCode = baseResp.errCode;
        logger.d("errCode_" + errCode);
        // Codes -4, -2 and 0 are only logged, as failure, cancel and success; any other code also
        // hides the loading indicator through UIHelper.
        switch (errCode) {
            case -4:
                logger.d("WeChat_Login_Failure");
                break;
            case -2:
                logger.d("WeChat_Login_Cancel");
                break;
            case 0:
                logger.d("WeChat_Login_Success");

                break;
            default:
                logger.d("WeChat_Login_Unknown");
                UIHelper.hideMaterLoading();
                break;
        }

    }

    /**
     * Message callbacks inherited from WechatHandlerActivity are only logged here.
     */
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        logger.d("Msg_" + msg);
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        logger.d("Msg_" + msg);
    }


}
