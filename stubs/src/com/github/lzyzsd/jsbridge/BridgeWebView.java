// Stand-in for the JsBridge library (not served by Maven Central): a WebView whose page calls the
// app's handlers through window.AppBridge.send(name, data, callbackId), and whose app calls the
// page's handlers through window.bridgeHandlers[name](data, callbackId). Each side answers through
// window.AppBridge.answer(callbackId, data) and window.bridgeCallback(callbackId, data).
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<String, CallBackFunction>();
    private int nextCallbackId = 0;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "AppBridge");
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String callbackId = "app_" + (nextCallbackId++);
        callbacks.put(callbackId, callBack);
        evaluateJavascript("window.bridgeHandlers && window.bridgeHandlers[" + JSONObject.quote(handlerName) + "]("
                + JSONObject.quote(data) + "," + JSONObject.quote(callbackId) + ")", null);
    }

    /**
     * Called by the page's script (on a WebView thread); the handler runs on the main thread.
     */
    @JavascriptInterface
    public void send(final String handlerName, final String data, final String callbackId) {
        post(new Runnable() {
            @Override
            public void run() {
                BridgeHandler handler = handlers.get(handlerName);
                if (handler != null) {
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            evaluateJavascript("window.bridgeCallback && window.bridgeCallback(" + JSONObject.quote(callbackId)
                                    + "," + JSONObject.quote(answer) + ")", null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Called by the page's script with its answer to callHandler.
     */
    @JavascriptInterface
    public void answer(final String callbackId, final String data) {
        post(new Runnable() {
            @Override
            public void run() {
                CallBackFunction callBack = callbacks.remove(callbackId);
                if (callBack != null) {
                    callBack.onCallBack(data);
                }
            }
        });
    }
}
