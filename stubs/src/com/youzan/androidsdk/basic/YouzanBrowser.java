// Stand-in for the Youzan shop SDK (not served by Maven Central): a WebView for shop pages. The
// pages come from the shop's hosts and are not rebuilt here. Subscribed state events are called
// when a page has finished loading; the app's own WebViewClient still decides about each link.
package com.youzan.androidsdk.basic;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsStateEvent;

import java.util.ArrayList;
import java.util.List;

public class YouzanBrowser extends WebView {

    private final List<AbsStateEvent> stateEvents = new ArrayList<AbsStateEvent>();

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient());
    }

    /**
     * A plain WebView shows no shop top bar, so there is nothing to hide.
     */
    public void hideTopbar(boolean hide) {
    }

    /**
     * Login requests come from the shop's pages, which are not served here, so none arrives.
     */
    public void subscribe(AbsAuthEvent event) {
    }

    public void subscribe(AbsStateEvent event) {
        stateEvents.add(event);
    }

    @Override
    public void setWebViewClient(final WebViewClient client) {
        super.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(view, url);
                for (AbsStateEvent event : stateEvents) {
                    event.call(getContext());
                }
            }
        });
    }

    /**
     * Goes one page back; false when there is no earlier page.
     */
    public boolean pageGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }
}
