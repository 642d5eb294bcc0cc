/*
 * Shows the signed-in user's center page inside a hybrid web view, with a login prompt when no
 * login data exists, pull-to-refresh, and a tap-to-retry panel when offline. initView binds the
 * views that initListener and initData then use. initListener wires clicks and the hybrid view's
 * auth and state events, and initData runs onData and installs a router client that decides which
 * page requests stay here. The stored "collection" JSON supplies both the access token and the
 * user-center address. Both re-login paths clear config, log out, sync a token, post LoginEvent
 * (which reaches onLogin to re-run onData), then open LoginActivity.
 */
package io.telnetia.jianyin.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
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
import io.telnetia.jianyin.ui.activity.SettingActivity;
import io.telnetia.jianyin.ui.activity.YouZanActivity;
import io.telnetia.jianyin.utils.LogUtil;

/**
 * Acts as its own refresh and click listener, so onRefresh serves both the swipe gesture and the
 * retry tap.
 */
public class MineFragment extends MainFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Hosts the page; both event subscriptions and the router client are attached to it.
     */
    private YouzanHybrid yzmine_view;
    /**
     * Retry panel, shown only by the offline branch of onRefresh and hidden again by the state
     * event, the router client or onData.
     */
    private LinearLayout lin_empty;
    private TextView mine_tv;
    private RelativeLayout action_my_msg;
    private SwipeRefreshLayout swipe_refresh;
    /**
     * Shown in place of the page whenever AppContext has no login data.
     */
    private LinearLayout mine_empty_login;
    private Button mine_login;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView() {
        // getView() must already return the inflated layout here, so this runs only after the
        // fragment's view exists.
        yzmine_view = (YouzanHybrid) getView().findViewById(R.id.yzmine_view);
        lin_empty = (LinearLayout) getView().findViewById(R.id.lin_empty);
        mine_tv = (TextView) getView().findViewById(R.id.mine_tv);
        action_my_msg = (RelativeLayout) getView().findViewById(R.id.action_my_msg);
        swipe_refresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh);
        // The refresh spinner cycles through these three colors.
        swipe_refresh.setColorSchemeColors(Color.parseColor("#009688"), Color.parseColor("#4CAF50"), Color.parseColor("#00BCD4"));
        mine_empty_login = (LinearLayout) getView().findViewById(R.id.mine_empty_login);
        mine_login = (Button) getView().findViewById(R.id.mine_login);
    }

    @Override
    protected void initListener() {
        lin_empty.setOnClickListener(this);
        mine_login.setOnClickListener(this);
        action_my_msg.setOnClickListener(this);
        swipe_refresh.setOnRefreshListener(this);
        yzmine_view.subscribe(new AbsAuthEvent() {

            @Override
            public void call(final Context context, boolean showLogin) {
                // 重新登录,设置token
                if (showLogin) {
                    // Config is cleared before the logout and token sync, so only the "collection"
                    // entry read below can still supply an access token.
                    AppContext.me().clearConfig();
                    YouzanSDK.userLogout(AppContext.me());
                    YouzanToken token = new YouzanToken();
                    Conection collect = GsonUtils.fromJson(Config.getString("collection"), Conection.class);
                    // If the stored JSON does not parse, the token is synced with no access token.
                    if (collect != null) token.setAccessToken(collect.getYouzan_access_token());
                    // Cookie key and value are nulled so the synced token carries only the access
                    // token.
                    token.setCookieKey(null);
                    token.setCookieValue(null);
                    YouzanSDK.sync(AppContext.me(), token);
                    // Posted before LoginActivity opens, so onLogin can re-run onData at once and
                    // show the login prompt.
                    BusProvider.getInstance().post(new LoginEvent());
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }

            }
        });
        yzmine_view.subscribe(new AbsStateEvent() {
            // The hybrid view reports a page state change, so the retry panel, loading dialog and
            // spinner are all cleared and swiping is re-enabled.
            @Override
            public void call(final Context context) {
                lin_empty.setVisibility(View.GONE);
                UIHelper.hideMaterLoading();
                swipe_refresh.setRefreshing(false);
                swipe_refresh.setEnabled(true);
            }
        });
    }

    @Subscribe
    public void onLogin(LoginEvent event){
        onData();
    }

    /**
     * With no login data, shows the prompt and hides the retry panel; otherwise hides the prompt
     * and loads the page through onRefresh.
     */
    public void onData(){
        if(AppContext.me().getLoginData() == null){
            mine_empty_login.setVisibility(View.VISIBLE);
            lin_empty.setVisibility(View.GONE);
        }else{
            mine_empty_login.setVisibility(View.GONE);
            onRefresh();
        }
    }

    @Override
    protected void initData() {
         onData();
        // The router returns false only for user-center URLs, which keep loading in this view.
        // Every other request returns true after being handled here, by re-login, by being
        // dropped, or by opening YouZanActivity.
        yzmine_view.setPageRouterClient(new YouzanRouterClient() {
                                            @Override
                                            public boolean shouldOverridePageLoading(final Context context, PageRequest pageRequest) {
                                                LogUtil.d("dddd", "dddd" + pageRequest.getUrl());
                                                // Default match target, replaced by the configured
                                                // ucenter address whenever the stored JSON parses.
                                                String url ="https://h5.youzan.com/v2/showcase/usercenter?kdt_id";
                                                lin_empty.setVisibility(View.GONE);
                                                // A request to this redirect address triggers the
                                                // same re-login sequence as the auth event.
                                                if (pageRequest.getUrl().contains("https://h5.koudaitong.com/v2/buyer/kdtunion?redirect_uri=")) {
                                                    AppContext.me().clearConfig();
                                                    YouzanSDK.userLogout(AppContext.me());
                                                    YouzanToken token = new YouzanToken();
                                                    Conection collect = GsonUtils.fromJson(Config.getString("collection"), Conection.class);
                                                    if (collect != null) token.setAccessToken(collect.getYouzan_access_token());
                                                    token.setCookieKey(null);
                                                    token.setCookieValue(null);
                                                    YouzanSDK.sync(AppContext.me(), token);
                                                    BusProvider.getInstance().post(new LoginEvent());
                                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                                    return true;
                                                } else {
                                                    if(GsonUtils.fromJson(Config.getString("collection"), Conection.class) != null){
                                                            Conection.Tabs tabs = GsonUtils.fromJson(Config.getString("collection"), Conection.class).getTabs();
                                                        url = tabs.ucenter;
                                                    }
                                                    // A request counts as the user-center page if it
                                                    // contains either the default prefix or the
                                                    // configured address. The loading dialog is then
                                                    // hidden and the view keeps the page.
                                                    if (pageRequest.getUrl().contains("https://h5.youzan.com/v2/showcase/usercenter?kdt_id") ||
                                                            pageRequest.getUrl().contains(url)) {
                                                        UIHelper.hideMaterLoading();
                                                        return false;
                                                    }

                                                    // The support-logo link is swallowed: true with no
                                                    // navigation.
                                                    if (pageRequest.getUrl().contains("https://www.youzan.com/?from_source=support_logo&reft")) {
                                                        return true;
                                                    } else {
                                                        // Any other link opens in its own activity, with the
                                                        // address passed under the "url" extra.
                                                        Intent intent = new Intent(getActivity(), YouZanActivity.class);
                                                        intent.putExtra("url", pageRequest.getUrl());
                                                        startActivity(intent);
                                                    }
                                                    return true;
                                                }
                                            }

                                        }

        );
    }
    @Override
    public void onRefresh() {
        // Offline: the load is skipped and the retry panel is shown with tap-to-load text, so the
        // user can retry through onClick.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            UIHelper.toastMessage(getActivity(), "网络不给力，给切换网络");
            UIHelper.hideMaterLoading();
            LogUtil.d("dddd", "dddd点击屏幕加载");
            mine_tv.setText("点击屏幕加载");
            lin_empty.setVisibility(View.VISIBLE);
            swipe_refresh.setRefreshing(false);
            swipe_refresh.setEnabled(true);
            return;
        }
        // The configured ucenter address is used when the stored JSON parses; otherwise the fixed
        // fallback page loads.
        if(GsonUtils.fromJson(Config.getString("collection"), Conection.class) != null){
            Conection.Tabs tabs = GsonUtils.fromJson(Config.getString("collection"), Conection.class).getTabs();
            yzmine_view.loadUrl(tabs.ucenter);
        }else{
            yzmine_view.loadUrl("https://h5.youzan.com/v2/showcase/usercenter?kdt_id=18506541");
        }
        // The spinner is stopped after 2000 ms whether or not the page has finished. The state
        // event can stop it sooner.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                swipe_refresh.setRefreshing(false);
                swipe_refresh.setEnabled(true);
            }
        }, 2000);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_my_msg://设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.mine_login:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            // Shows the loading dialog and text before retrying. If still offline, onRefresh hides
            // the dialog and restores the retry text.
            case R.id.lin_empty:
                UIHelper.showMaterLoading(getActivity(), "加载中");
                mine_tv.setText("加载中...");
                onRefresh();
                break;
        }
    }
}
