package io.galvafen.library.ui.extend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.galvafen.library.BaseContext;
import io.galvafen.library.core.event.BusProvider;

/**
 * Fragment 基类
 * The view is inflated from getLayoutResourceId(). Once the host activity is created (the view is
 * in place, so getView() works), initView, initListener and initData run in that order. The
 * fragment is registered with the event bus from onCreate to onDestroy.
 */
public abstract class BaseFragment extends Fragment {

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

    /**
     * The application, available even before the fragment is attached.
     */
    protected BaseContext getAppContext() {
        return BaseContext.me();
    }

    protected abstract int getLayoutResourceId();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();
}
