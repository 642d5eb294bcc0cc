/*
 * Starts third-party payment for an order. Each entry point asks the server for payment parameters
 * through OrderModule, passing a PayParamsListener subclass that shows a loading dialog during the
 * request and reports onFailure when the request fails. For WeChat, the response fields become a
 * PayReq sent to the WeChat app. The caller's listener then waits in a static field until
 * onWXPayResult hands it the result, so only one WeChat payment can be pending at a time.
 */
package io.galvafen.telnetia.pay;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.galvafen.telnetia.entity.OrderDetailResult;
import io.galvafen.telnetia.module.OrderModule;
import io.galvafen.telnetia.util.SocialUtils;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

/**
 * 第三方支付入口：向服务器取支付参数，交给支付宝/微信，结果通过OnPayStatusListener回调
 */
public class PayManager {

    private static final Logger logger = LoggerFactory.getLogger(PayManager.class);

    /**
     * 等待微信支付结果的回调，由WXPayEntryActivity收到结果后通知
     */
    private static OnPayStatusListener wxPayStatusListener;

    /**
     * 支付宝支付
     */
    public static void alipay(final Activity activity, OrderDetailResult orderDetailResult, final OnPayStatusListener listener) {
        OrderModule.getAliPayParams(orderDetailResult.getOrderId(), new PayParamsListener(activity, listener) {
            @Override
            public void onSuccess(String response) {
                // 本版本没有集成支付宝SDK，无法调起支付宝付款，订单仍为未支付
                logger.w("alipay unavailable, order not paid: " + response);
                listener.onFailure();
            }
        });
    }

    /**
     * 微信支付：商品描述取订单第一件商品的名称
     */
    public static void wxpay(final Activity activity, OrderDetailResult orderDetailResult, final OnPayStatusListener listener) {
        // Needs goodsinfo with at least one goods entry. An empty list throws
        // IndexOutOfBoundsException before any request starts.
        String body = orderDetailResult.getGoodsinfo().getGoods().get(0).getGoodsName();
        OrderModule.getWXPayParams(orderDetailResult.getOrderId(), body, new PayParamsListener(activity, listener) {
            @Override
            public void onSuccess(String response) {
                // Every key read below must be present in result. A missing key makes get return
                // null, and getAsString then throws.
                JsonObject result = new JsonParser().parse(response).getAsJsonObject().getAsJsonObject("result");
                PayReq req = new PayReq();
                req.appId = result.get("appid").getAsString();
                req.partnerId = result.get("partnerid").getAsString();
                req.prepayId = result.get("prepayid").getAsString();
                req.packageValue = result.get("package").getAsString();
                req.nonceStr = result.get("noncestr").getAsString();
                req.timeStamp = result.get("timestamp").getAsString();
                req.sign = result.get("sign").getAsString();

                IWXAPI api = WXAPIFactory.createWXAPI(activity, SocialUtils.Wechat_AppId);
                api.registerApp(SocialUtils.Wechat_AppId);
                // Stored before sendReq so the listener is already in place when onWXPayResult
                // runs. A newer wxpay call replaces any listener still waiting.
                wxPayStatusListener = listener;
                // If WeChat cannot be launched, the slot is cleared so a later result is not
                // delivered to this listener, and the payment fails at once.
                if (!api.sendReq(req)) { // 没能调起微信
                    wxPayStatusListener = null;
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * 取支付参数期间显示加载框；取不到参数时支付失败
     */
    private abstract static class PayParamsListener extends StringHttpListener {
        private final Activity activity;
        private final OnPayStatusListener listener;

        PayParamsListener(Activity activity, OnPayStatusListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onStart() {
            super.onStart();
            UIHelper.showMaterLoading(activity, "正在支付中，请稍后...");
        }

        /**
         * A failed parameter request ends the payment with onFailure. onSuccess is left to each
         * caller's subclass.
         */
        @Override
        public void onFailure(HttpError error) {
            super.onFailure(error);
            listener.onFailure();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            UIHelper.hideMaterLoading();
        }
    }

    /**
     * 微信支付结果：errCode为0时支付成功
     */
    public static void onWXPayResult(int errCode) {
        logger.d("wxpay errCode:" + errCode);
        // The listener is taken and cleared first, so each waiting listener gets one result. A
        // repeated or unsolicited call finds null and returns.
        OnPayStatusListener listener = wxPayStatusListener;
        wxPayStatusListener = null;
        if (listener == null) {
            return;
        }
        // Only 0 counts as paid; every other code reports failure.
        if (errCode == 0) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }
}
