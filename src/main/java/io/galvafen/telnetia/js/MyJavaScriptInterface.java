/*
 * Bridges JavaScript in a WebView page to native actions: opening a goods detail screen, copying a
 * coupon code to the clipboard, opening a URL in ResourceActivity, and passing share data to a
 * listener. Instances are registered with a WebView, which calls the @JavascriptInterface methods
 * on its own background thread rather than the UI thread.
 */
package io.galvafen.telnetia.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import io.galvafen.telnetia.ui.activity.ResourceActivity;
import io.galvafen.telnetia.ui.activity.goods.GoodsDetailsActivity;
import io.galvafen.telnetia.util.Utils;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.util.StringUtils;

/**
 * js调用native方法
 */
public class MyJavaScriptInterface {

    /**
     * Holds the application context when built from an Activity. The no-argument constructor
     * leaves it null, and jumpTo, copy and jumpToUrl then fail on first use.
     */
    private Context context;
    private Activity activity;

    private OnGetShareDataListener listener;

    public MyJavaScriptInterface() {
    }

    public MyJavaScriptInterface(Context context) {
        this.context = context;
    }

    public MyJavaScriptInterface(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    public MyJavaScriptInterface(Activity activity, OnGetShareDataListener dataListener) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.listener = dataListener;
    }

    /**
     * goodsType is accepted but never read; only goodsId decides between the failure toast and
     * opening GoodsDetailsActivity. FLAG_ACTIVITY_NEW_TASK is required because startActivity is
     * called on a non-Activity context.
     */
    @JavascriptInterface
    public void jumpTo(String goodsType, String goodsId) {
        if (StringUtils.isEmpty(goodsId)) {
            UIHelper.toastMessage(context, "跳转失败");
        } else {
            Intent intent = new Intent();
            intent.setClass(context, GoodsDetailsActivity.class);
            intent.putExtra("param_goods_id", goodsId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void copy(String code) {
        if (StringUtils.isEmpty(code)) {
            UIHelper.toastMessage(context, "复制优惠券失败");
        } else {
            Utils.copy(context, code);
            UIHelper.toastMessage(context, "复制成功！");
        }
    }

    @JavascriptInterface
    public void jumpToUrl(String jumpUrl) {
        // An empty or null URL is ignored silently, unlike jumpTo and copy, which show a toast.
        if(!StringUtils.isEmpty(jumpUrl)){
            Intent intent = new Intent();
            intent.setClass(context, ResourceActivity.class);
            intent.putExtra("url", jumpUrl);
            intent.putExtra("type", "discover");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void articleShare(String title, String content, String url, String pic_url) {
        // Without a listener the share data is dropped. When a listener is set, it runs on the
        // WebView's JavaScript thread, not the UI thread.
        if(listener != null){
            listener.getData(title, content, url, pic_url);
        }
    }

    public interface OnGetShareDataListener{
        public void getData(String title, String content, String url, String pic_url);
    }
}
