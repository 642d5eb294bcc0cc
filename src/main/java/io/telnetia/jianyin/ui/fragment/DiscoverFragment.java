/*
 * Hosts a Youzan hybrid web view inside a pull-to-refresh layout, with an empty view shown when
 * offline. The page URL is read from the tabs.discover field of the "collection" config JSON, and
 * a fixed default is used when that JSON does not parse. initData loads the page and installs a
 * router that keeps the page in place, swallows two sets of links and opens all others in
 * YouZanActivity. It also subscribes to an auth event, which logs the user out and opens the login
 * screen, and to a state event, which clears the loading indicators. Tapping the empty view shows
 * a loading overlay and retries the load.
 */
package io.telnetia.jianyin.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsStateEvent;
import com.youzan.androidsdk.hybrid.YouzanHybrid;
import com.youzan.androidsdk.ui.PageRequest;
import com.youzan.androidsdk.ui.YouzanRouterClient;

import io.galvafen.library.Config;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.util.NetworkUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.telnetia.jianyin.AppContext;
import io.telnetia.jianyin.R;
import io.telnetia.jianyin.entity.Conection;
import io.telnetia.jianyin.event.LoginEvent;
import io.telnetia.jianyin.ui.activity.LoginActivity;
import io.telnetia.jianyin.ui.activity.YouZanActivity;
import io.telnetia.jianyin.utils.LogUtil;

public class DiscoverFragment extends MainFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private YouzanHybrid dicover_view;
    private LinearLayout discover_empty;
    private TextView discover_tv;
    private SwipeRefreshLayout dicover_swipe_refresh;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_discover;
    }

    @Override
    protected void initView() {
        dicover_view = (YouzanHybrid) getView().findViewById(R.id.dicover_view);
        discover_empty = (LinearLayout) getView().findViewById(R.id.discover_empty);
        discover_tv = (TextView) getView().findViewById(R.id.discover_tv);
        dicover_swipe_refresh = (SwipeRefreshLayout) getView().findViewById(R.id.dicover_swipe_refresh);
        dicover_swipe_refresh.setColorSchemeColors(Color.parseColor("#009688"), Color.parseColor("#4CAF50"), Color.parseColor("#00BCD4"));
    }

    @Override
    protected void initListener() {
        discover_empty.setOnClickListener(this);
        dicover_swipe_refresh.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        onRefresh();
        dicover_view.setPageRouterClient(new YouzanRouterClient() {
            @Override
            public boolean shouldOverridePageLoading(Context context, PageRequest pageRequest) {
                discover_empty.setVisibility(View.GONE);
                String url;
                // Mirrors the URL choice in onRefresh, so that the page loaded there is recognised
                // here.
                if (GsonUtils.fromJson(Config.getString("collection"), Conection.class) != null) {
                    Conection.Tabs tabs = GsonUtils.fromJson(Config.getString("collection"), Conection.class).getTabs();
                    url = tabs.discover;
                } else {
                    url = "https://h5.youzan.com/v2/category/7aoAGwQUjy";

                }
                // Matching uses contains, so the default or configured URL with extra query
                // parameters also stays in place. The default is accepted even when a configured
                // URL exists.
                if (pageRequest.getUrl().contains("https://h5.youzan.com/v2/category/7aoAGwQUjy") || pageRequest.getUrl().contains(url)) {
                    UIHelper.hideMaterLoading();
                    return false;
                } else if (pageRequest.getUrl().contains("https://www.youzan.com/?from_source=support_logo&reft")) {

                    // Returns true without starting anything, so a tap on this link does nothing.
                    return true;
                } else if (pageRequest.getUrl().contains("https://kdt.im/ULPAQr?reft=") || pageRequest.getUrl().contains("https://h5.youzan.com/v2/feature/d88vvyzx?reft=")) {
                    LogUtil.d("dddd","dddd"+pageRequest.getUrl());

                    return true;
                } else {
                    // Any other link opens in its own activity, with the full URL passed in the
                    // "url" extra.
                    Intent intent = new Intent(getActivity(), YouZanActivity.class);
                    intent.putExtra("url", pageRequest.getUrl());
                    startActivity(intent);
                    LogUtil.d("dddd","dddd"+pageRequest.getUrl());

                    return true;
                }
            }
        });

        dicover_view.subscribe(new AbsAuthEvent() {
            @Override
            public void call(Context context, boolean needLogin) {
                // On a login request, the app config is cleared and the SDK user is logged out. A
                // token is then synced that carries the configured access token, if the config
                // parses, and null cookie fields. A LoginEvent is posted and the login screen is
                // started.
                if (needLogin) {
                    AppContext.me().clearConfig();
                    YouzanSDK.userLogout(AppContext.me());
                    YouzanToken youzanToken = new YouzanToken();
                    Conection collect = GsonUtils.fromJson(Config.getString("collection"), Conection.class);
                    if (collect != null) youzanToken.setAccessToken(collect.getYouzan_access_token());
                    youzanToken.setCookieKey(null);
                    youzanToken.setCookieValue(null);

                    YouzanSDK.sync(AppContext.me(), youzanToken);

                    BusProvider.getInstance().post(new LoginEvent());
                    Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent1);
                }
            }
        });
        dicover_view.subscribe(new AbsStateEvent() {
            @Override
            public void call(Context context) {
                discover_empty.setVisibility(View.GONE);
                UIHelper.hideMaterLoading();
                dicover_swipe_refresh.setRefreshing(false);
                dicover_swipe_refresh.setEnabled(true);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Offline path: the page is not loaded, the empty view shows the tap-to-load prompt, and
        // refresh is re-enabled so a pull or a tap can retry.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {

            UIHelper.toastMessage(getActivity(), "网络不给力，给切换网络");
            UIHelper.hideMaterLoading();
            LogUtil.d("dddd","dddd点击屏幕加载");
            discover_tv.setText("点击屏幕加载");
            discover_empty.setVisibility(View.VISIBLE);
            dicover_swipe_refresh.setRefreshing(false);
            dicover_swipe_refresh.setEnabled(true);
        } else {
            if (GsonUtils.fromJson(Config.getString("collection"), Conection.class) != null) {
                Conection.Tabs tabs = GsonUtils.fromJson(Config.getString("collection"), Conection.class).getTabs();
                dicover_view.loadUrl(tabs.discover);
            } else {
                dicover_view.loadUrl("https://h5.youzan.com/v2/category/7aoAGwQUjy");

            }
            // The spinner is stopped after a fixed 2000 ms, whether or not the page has finished
            // loading. Handler() binds to the calling thread's looper, and this method is reached
            // from UI callbacks.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dicover_swipe_refresh.setRefreshing(false);
                    dicover_swipe_refresh.setEnabled(true);
                }
            },2000);
        }
    }
    @Override
    public void onClick(View v) {

        // The click listener is attached only to discover_empty, so every click here is a retry.
        // The overlay is hidden later by the state event or by the offline branch.
        UIHelper.showMaterLoading(getActivity(), "加载中");
        discover_tv.setText("加载中...");
        onRefresh();
    }

}
