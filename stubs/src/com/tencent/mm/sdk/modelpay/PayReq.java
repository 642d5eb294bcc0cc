// Stand-in for the WeChat open SDK (not served by Maven Central): a payment request. WeChat Pay is a
// billing service that is not rebuilt; no WeChat client takes this request here.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
