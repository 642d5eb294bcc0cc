// Stand-in for the Youzan shop SDK (not served by Maven Central): a shop page view whose router
// client is asked about every page before it loads. The pages come from the shop's hosts and are
// not rebuilt here.
package com.youzan.androidsdk.hybrid;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youzan.androidsdk.basic.YouzanBrowser;
import com.youzan.androidsdk.ui.PageRequest;
import com.youzan.androidsdk.ui.YouzanRouterClient;

public class YouzanHybrid extends YouzanBrowser {

    public YouzanHybrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageRouterClient(final YouzanRouterClient routerClient) {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return routerClient.shouldOverridePageLoading(getContext(), new PageRequest(url));
            }
        });
    }
}
