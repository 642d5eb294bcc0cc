/*
 * Fills the inherited title view and web view from intent extras, so each launch decides which
 * page is shown.
 */
package io.galvafen.telnetia.ui.activity;

import io.galvafen.telnetia.ui.fragment.BaseWebActivity;

/**
 * 打开网页：extra "url" 为网址，"title" 为标题
 */
public class ResourceActivity extends BaseWebActivity {

    @Override
    protected void initData() {
        tv_title.setText(getIntent().getStringExtra("title"));
        web_view.loadUrl(getIntent().getStringExtra("url"));
    }
}
