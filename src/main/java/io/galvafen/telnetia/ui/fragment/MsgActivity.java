/*
 * Standalone host for the message fragment declared in its layout, with the status bar tinted to
 * the title colour; it adds no listeners or data of its own.
 */
package io.galvafen.telnetia.ui.fragment;

import android.view.View;

import io.galvafen.telnetia.R;
import io.galvafen.library.ui.extend.BaseFragmentActivity;
import io.galvafen.library.util.AndroidUtils;

/**
 * 消息中心：承载MsgFragment
 */
public class MsgActivity extends BaseFragmentActivity {

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_msg);
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
    }

    @Override
    protected void initView() {
        // 单独打开时没有侧滑菜单，隐藏菜单按钮
        MsgFragment msgFragment = (MsgFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_msg);
        // The fragment comes from the layout inflated in beforeInitView, so its view is expected
        // to exist by this point.
        msgFragment.getView().findViewById(R.id.action_menu).setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }
}
