/*
 * Screen that shows the app's version name inside a formatted string, with a back control that
 * closes it.
 */
package io.galvafen.telnetia.ui.activity;

import android.view.View;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;

/**
 * 关于：应用名称和版本号
 */
public class AboutActivity extends BaseActivity {

    private View action_back;
    private TextView tv_version;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_about);
        // Colors the status bar with the title-bar color resource.
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
    }

    @Override
    protected void initView() {
        action_back = findViewById(R.id.action_back);
        tv_version = (TextView) findViewById(R.id.tv_version);
    }

    @Override
    protected void initListener() {
        action_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Fills the placeholder of appcls_about_version with the installed version name. It needs
        // tv_version, which initView looks up.
        tv_version.setText(getString(R.string.appcls_about_version, AndroidUtils.getAppVersionName(this)));
    }
}
