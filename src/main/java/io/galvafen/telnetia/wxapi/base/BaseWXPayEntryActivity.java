/*
 * Receives the WeChat SDK's response after a payment. The API object, created with the app id from
 * SocialUtils, parses the launching intent and calls back onResp. onResp forwards payment results
 * to PayManager and then closes the activity.
 */
package io.galvafen.telnetia.wxapi.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.galvafen.telnetia.pay.PayManager;
import io.galvafen.telnetia.util.SocialUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

/**
 * 微信支付回调类
 */
public class BaseWXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    private Logger logger = LoggerFactory.getLogger(BaseWXPayEntryActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, SocialUtils.Wechat_AppId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when the running activity gets a new response.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    //类型值为5：微信支付
    @Override
    public void onResp(BaseResp baseResp) {
        logger.d("baseRespType_" + baseResp.getType() + " errCode_" + baseResp.errCode);
        // Other response types are only logged; the activity finishes either way.
        if (baseResp.getType() == 5) {
            PayManager.onWXPayResult(baseResp.errCode);
        }
        finish();
    }
}
