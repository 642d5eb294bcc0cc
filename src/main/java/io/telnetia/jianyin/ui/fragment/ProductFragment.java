/*
 * Works tab holding two buttons, both routed through onClick: each tap first checks the login
 * state and sends a signed-out user to the login screen instead. Signed-in taps open the order
 * upload screen or the upload history screen, chosen by view id.
 */
package io.telnetia.jianyin.ui.fragment;

import android.content.Intent;
import android.view.View;

import io.telnetia.jianyin.AppContext;
import io.telnetia.jianyin.R;
import io.telnetia.jianyin.ui.activity.HistoryPhotosActivity;
import io.telnetia.jianyin.ui.activity.LoginActivity;
import io.telnetia.jianyin.ui.activity.OrderInformationActivity;

/**
 * 作品 tab：为订单上传照片、查询上传过的照片（都要先登录）
 */
public class ProductFragment extends MainFragment implements View.OnClickListener {
    private View action_order_upload;
    private View action_order_history;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_product;
    }

    @Override
    protected void initView() {
        // getView() is set here because MainFragment calls initView from onActivityCreated, after
        // onCreateView has returned the inflated layout.
        action_order_upload = getView().findViewById(R.id.action_order_upload);
        action_order_history = getView().findViewById(R.id.action_order_history);
    }

    @Override
    protected void initListener() {
        action_order_upload.setOnClickListener(this);
        action_order_history.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        if (!AppContext.me().isLogined()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            // Returning skips the switch, so after logging in the user has to tap the button
            // again.
            return;
        }
        switch (v.getId()) {
            case R.id.action_order_upload:
                startActivity(new Intent(getActivity(), OrderInformationActivity.class));
                break;
            case R.id.action_order_history:
                startActivity(new Intent(getActivity(), HistoryPhotosActivity.class));
                break;
        }
    }
}
