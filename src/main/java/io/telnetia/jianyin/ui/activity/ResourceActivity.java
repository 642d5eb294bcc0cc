/*
 * Screen showing one web page in a WebView: the base activity's hooks set the layout, find the
 * views, wire the back button, then load the intent's url under its title. The system back key
 * first walks back through the page history and leaves the screen only when there is none.
 */
package io.telnetia.jianyin.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import io.galvafen.library.ui.extend.BaseActivity;
import io.telnetia.jianyin.R;

/**
 * 网页：extra "title" 是标题，"url" 是要打开的页面
 */
public class ResourceActivity extends BaseActivity {
    private TextView tv_title;
    private WebView web_view;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_resource);
    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        web_view = (WebView) findViewById(R.id.web_view);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A WebViewClient keeps clicked links loading inside this WebView instead of handing them
        // to another app.
        web_view.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        tv_title.setText(getIntent().getStringExtra("title"));
        web_view.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (web_view.canGoBack()) {
            web_view.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
