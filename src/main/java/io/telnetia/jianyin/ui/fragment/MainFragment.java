package io.telnetia.jianyin.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.galvafen.library.core.event.BusProvider;

/**
 * 首页 tab 的 Fragment 基类（MainActivity 用 getFragmentManager 管理，所以是 android.app.Fragment）。
 * The view is inflated from getLayoutResourceId(); once the activity is created initView,
 * initListener and initData run in that order. Registered with the event bus from onCreate to
 * onDestroy.
 */
public abstract class MainFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initListener();
        initData();
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    protected abstract int getLayoutResourceId();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();
}
