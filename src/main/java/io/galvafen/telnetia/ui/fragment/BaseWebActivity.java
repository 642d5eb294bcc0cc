/*
 * Base screen that shows a web page. beforeInitView sets the layout and the status bar colour.
 * initView finds the title, the progress bar and the WebView, and turns on JavaScript, the wide
 * viewport and pinch zoom. initListener wires the back button and the WebView callbacks. The
 * callbacks use fields that initView assigns, so initView must run before initListener.
 */
package io.galvafen.telnetia.ui.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;

/**
 * 网页页面：标题栏、加载进度条和WebView，页面内的链接都在本页打开。子类在initData里设置标题并加载网页
 */
public abstract class BaseWebActivity extends BaseActivity {
    protected WebView web_view;
    protected ProgressBar progress_bar;
    protected TextView tv_title;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_web);
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        web_view = (WebView) findViewById(R.id.web_view);

        WebSettings webSettings = web_view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);//适应内容大小
        webSettings.setUseWideViewPort(true);//使用宽视口
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);//隐藏内置的缩放控件
    }

    @Override
    protected void initListener() {
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity directly; it does not step back through the WebView's
                // history first.
                finish();
            }
        });
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here tells the WebView that the app has
                // handled the navigation itself.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Set to zero first so the bar does not flash the value left over from the
                // previous page.
                progress_bar.setProgress(0);
                progress_bar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress_bar.setVisibility(View.GONE);
            }
        });
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100, which is also the ProgressBar's default max.
                progress_bar.setProgress(newProgress);
            }
        });
    }
}
