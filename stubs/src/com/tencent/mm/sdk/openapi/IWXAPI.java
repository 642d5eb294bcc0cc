// Stand-in for the WeChat open SDK (not served by Maven Central). With no WeChat client here, an
// answer reaches the app only as an intent that opens its entry activity with these extras.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** int extra: the kind of request answered (BaseResp.getType). */
    String EXTRA_RESP_TYPE = "wxapi_resp_type";
    /** int extra: the answer's BaseResp.errCode. */
    String EXTRA_RESP_ERR_CODE = "wxapi_resp_err_code";

    /**
     * Hands the answer carried by the intent to the handler's onResp. Returns false, and calls
     * nothing, when the intent carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    /** Registers the app id with the WeChat client; false: there is none here. */
    boolean registerApp(String appId);

    /** Hands a request (a payment) to the WeChat client; false: there is none here, nothing is paid. */
    boolean sendReq(BaseReq req);
}
