/*
 * Sets up an embedded WebView with JavaScript, zoom and wide-viewport fitting, and keeps every
 * followed link inside it. Resource loads are filtered through TextUtils.canLoadUrl, and blocked
 * ones are answered with an empty response. A progress bar shows while a page loads: a background
 * thread ramps it to 15 when the page starts, and the WebChromeClient only takes over above 15, so
 * the two never compete for low values.
 */
package io.galvafen.telnetia.ui.fragment;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.util.TextUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class BaseWebFragment extends MainFragment {
    protected WebView web_view;
    protected ProgressBar progress_bar;
    protected TextView tv_title;
    /**
     * Posts run on the looper of the thread that constructed the fragment; the progress ramp uses
     * it to update the bar from outside its worker thread.
     */
    protected Handler handler = new Handler();
    private static final Logger logger = LoggerFactory.getLogger(BaseWebFragment.class);

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_web;
    }

    @Override
    protected void initView() {
        // Views are looked up through the activity, so the fragment's layout must already be in
        // the activity's view tree when initView runs.
        tv_title = ((TextView)getActivity().findViewById(R.id.fragment_title));
        progress_bar = ((ProgressBar)getActivity().findViewById(R.id.progress_bar));
        web_view = (WebView) getActivity().findViewById(R.id.web_view);

        web_view.clearFormData();//清除Web页面内表单提交时的输入历史
        // Scale 1, together with the wide viewport and overview mode set below, zooms the page out
        // so its full width fits the screen.
        web_view.setInitialScale(1);//设定最初的页面显示比例
        web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，不给滚动条留空间，滚动条覆盖在页面内容上
        WebSettings webSettings = web_view.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置是否启用JS
        webSettings.setLoadWithOverviewMode(true);//适应内容大小
        webSettings.setUseWideViewPort(true);//使用宽视口
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);//隐藏内置的缩放控件
    }

    @Override
    protected void initListener() {
        web_view.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // On API 21 and later WebView calls this overload, and the default implementation
                // forwards the URL to the String overload below, so the filter still applies.
                return super.shouldInterceptRequest(view, request);
            }

            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The URL is lowercased before the check, so canLoadUrl sees a case-insensitive
                // form, and the lowercased URL is also what super receives.
                url = url.toLowerCase();
                if (TextUtils.canLoadUrl(url)) {
                    return super.shouldInterceptRequest(view, url);
                } else {
                    // A response with null MIME type, encoding and data stream gives the WebView
                    // nothing to load, so the resource is dropped instead of fetched.
                    return new WebResourceResponse(null, null, null);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation in this WebView;
                // resetting progress to 0 lets the ramp start from the bottom.
                view.loadUrl(url);
                progress_bar.setProgress(0);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress_bar.setVisibility(View.VISIBLE);

                // animate the progress up to 15 until real progress arrives
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int progress = 0;
                        // Fifteen steps of 50 ms take about 750 ms, posting values 1 to 15 to the
                        // handler's thread.
                        while (progress < 15) {
                            final int value = ++progress;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progress_bar.setProgress(value);
                                }
                            });
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                // An interrupt is only logged and the loop carries on, so the ramp
                                // still runs through all fifteen steps.
                                logger.e("failed to sleep thread",e);
                            }
                        }
                    }
                }).start();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress_bar.setVisibility(View.GONE);
            }
        });
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Example: a report of 10 is ignored while the ramp owns the bar, and a report of
                // 40 replaces the ramp's value.
                if (newProgress > 15) {
                    progress_bar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
    }

    @Override
    protected void initData() {

    }
}
