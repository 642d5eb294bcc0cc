package io.telnetia.jianyin.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.basic.YouzanBrowser;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsStateEvent;

import io.galvafen.library.Config;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.http.api.HttpResponseYZListener;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.library.util.NetworkUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.telnetia.jianyin.AppContext;
import io.telnetia.jianyin.R;
import io.telnetia.jianyin.Settings;
import io.telnetia.jianyin.dto.MessageCountDTO;
import io.telnetia.jianyin.entity.Conection;
import io.telnetia.jianyin.event.HomeMainEvent;
import io.telnetia.jianyin.event.LoginEvent;
import io.telnetia.jianyin.rquest.RequestData;
import io.telnetia.jianyin.ui.activity.LoginActivity;
import io.telnetia.jianyin.ui.activity.MessageCenterActivity;
import io.telnetia.jianyin.ui.activity.ProductionsActivity;
import io.telnetia.jianyin.ui.activity.YouZanActivity;
import io.telnetia.jianyin.utils.LogUtil;
import io.telnetia.jianyin.utils.UpdateHelper;

/**
 * Home tab: shows the shop home page in a YouzanBrowser, routes links from it to other screens,
 * and shows an unread-message badge for logged-in users.
 */
public class HomeFragment extends MainFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private YouzanBrowser yzgoods_view;
    private LinearLayout lin_empty;
    private TextView home_tv;
    private SwipeRefreshLayout swipe_refresh;
    private TextView mTvMsgRed;
    private RelativeLayout action_my_msg;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        yzgoods_view = (YouzanBrowser) getView().findViewById(R.id.yzgoods_view);
        lin_empty = (LinearLayout) getView().findViewById(R.id.lin_empty);
        home_tv = (TextView) getView().findViewById(R.id.home_tv);
        swipe_refresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh);
        swipe_refresh.setColorSchemeColors(Color.parseColor("#009688"), Color.parseColor("#4CAF50"), Color.parseColor("#00BCD4"));
        mTvMsgRed = (TextView) getView().findViewById(R.id.tv_red_point_msg);
        action_my_msg = (RelativeLayout) getView().findViewById(R.id.action_my_msg);
    }

    @Override
    protected void initListener() {
        lin_empty.setOnClickListener(this);
        action_my_msg.setOnClickListener(this);
        swipe_refresh.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        // Only on the first open is the loading dialog posted 500 ms later and the empty view
        // shown. The flag is cleared regardless, so later creations skip both.
        if (Settings.isFirstOpen()) {
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    UIHelper.showMaterLoading(getActivity(), "加载中");
                }
            }, 500);
            lin_empty.setVisibility(View.VISIBLE);
        }
        Settings.setFirstOpen(false);

        // The first load starts before the WebViewClient below is set. onStart also calls
        // onRefresh, so the page is loaded again each time the fragment starts.
        onRefresh();

        yzgoods_view.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String Pageurl) {
                LogUtil.d("dddd", "dddd" + Pageurl);
                lin_empty.setVisibility(View.GONE);
                // Fallback home URL, used when "collection" does not parse. Otherwise tabs.home is
                // used. Pages matching either one load in place.
                String url = "https://h5.youzan.com/v2/feature/Vnkl7CVAjN";
                if(GsonUtils.fromJson(Config.getString("collection"), Conection.class) != null){
                    Conection.Tabs tabs = GsonUtils.fromJson(Config.getString("collection"), Conection.class).getTabs();
                    url = tabs.home;
                }
                boolean b;
                // Works links need a login. Without login data the login screen opens and this
                // load is cancelled.
                if (Pageurl.contains("https://works.example")) {
                    if (AppContext.me().getLoginData() == null) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        return true;
                    }
                    // Every works link except the user work page opens in ProductionsActivity. The
                    // user work page posts a HomeMainEvent and falls through to the checks below.
                    if (!Pageurl.contains("https://works.example/user_work/work.html")) {
                        Intent intent = new Intent(getActivity(), ProductionsActivity.class);
                        intent.putExtra("title", view.getTitle());
                        if (Pageurl.contains("sku_code")) {
                            String url1 = Pageurl + "&source=android";
                            LogUtil.d("dddd", "ddddurl" + " 制作 " + url1.replace("https://works.example", "http://www.photobook.example"));
                            intent.putExtra("url", (url1 + "&source=android&app_type=1").replace("https://works.example", "http://www.photobook.example"));
                        } else {
                            intent.putExtra("url", Pageurl);
                        }
                        startActivity(intent);
                        return true;
                    }else{
                        BusProvider.getInstance().post(new HomeMainEvent("ProductFragment"));
                    }
                }

                // Only pages under the fallback or configured home URL load here. Order and
                // checkout hosts open login, the kdt.im link is dropped, and anything else opens
                // YouZanActivity. Returning true cancels the load in this view.
                if (!Pageurl.contains("https://h5.youzan.com/v2/feature/Vnkl7CVAjN") &&
                        !Pageurl.contains(url)) {
                    if (Pageurl.contains("http://trade.koudaitong.com/wxpay/new_order?kdt_id=") ||
                            Pageurl.contains("https://h5.koudaitong.com")) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        return true;
                    }
                    if (Pageurl.contains("https://kdt.im/ULPAQr?reft=")) {

                    } else {

                        Intent intent = new Intent(getActivity(), YouZanActivity.class);
                        intent.putExtra("url", Pageurl);
                        startActivity(intent);
                    }
                    return true;
                } else {
                    b = false;
                    // An in-place home load is the only path here that hides the dialog besides
                    // the page-ready event.
                    UIHelper.hideMaterLoading();
                }

               return b;

            }

        });
        // On a login request, local config is cleared and the SDK user logged out. The SDK is then
        // re-synced with the access token from "collection" and no cookies, and LoginEvent is
        // posted.
        yzgoods_view.subscribe(new AbsAuthEvent() {

            @Override
            public void call(final Context context, boolean showLogin) {
                // 重新登录,设置token
                if (showLogin) {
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
                    startActivity(intent);
                }

            }
        });
        // Page-ready event: clears the empty view, dialog and spinner.
        yzgoods_view.subscribe(new AbsStateEvent() {
            @Override
            public void call(final Context context) {
                lin_empty.setVisibility(View.GONE);
                UIHelper.hideMaterLoading();
                swipe_refresh.setRefreshing(false);
                swipe_refresh.setEnabled(true);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Offline: nothing loads. The empty view text asks for a tap, and tapping lin_empty calls
        // onRefresh again.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            UIHelper.toastMessage(getActivity(), "网络不给力，给切换网络");
            UIHelper.hideMaterLoading();
            LogUtil.d("dddd", "dddd点击屏幕加载");
            home_tv.setText("点击屏幕加载");
            lin_empty.setVisibility(View.VISIBLE);
            swipe_refresh.setRefreshing(false);
            swipe_refresh.setEnabled(true);
            return;
        }
        new UpdateHelper().getCollectionShare();

        // The count is requested only when logged in. new_message_count must be numeric, since
        // Integer.valueOf throws otherwise. The badge is shown only for counts above 0.
        if (AppContext.me().isLogined()) {
            RequestData.MessageCount(new HttpResponseYZListener() {
                @Override
                public void onSuccess(HttpResponse response) {
                    MessageCountDTO messageDTo = GsonUtils.fromJson(response.getResponse(), MessageCountDTO.class);
                    String new_message_count =messageDTo.getData().new_message_count;
                    if (Integer.valueOf(new_message_count) > 0) {
                        mTvMsgRed.setText(new_message_count);
                        mTvMsgRed.setVisibility(View.VISIBLE);
                    } else {
                        mTvMsgRed.setVisibility(View.GONE);
                    }
                }
            });
        }

        if(GsonUtils.fromJson(Config.getString("collection"), Conection.class) != null){
            Conection.Tabs tabs = GsonUtils.fromJson(Config.getString("collection"), Conection.class).getTabs();
            yzgoods_view.loadUrl(tabs.home);
        }else{
            yzgoods_view.loadUrl("https://h5.youzan.com/v2/feature/Vnkl7CVAjN");
        }

        // Stops the spinner after 2 s even if no page-ready event arrives.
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
            case R.id.action_my_msg:  //消息中心
                if (AppContext.me().isLogined()) {
                    // The badge is hidden when the message center opens. The next refresh counts
                    // again.
                    mTvMsgRed.setVisibility(View.GONE);
                    startActivity(new Intent(getActivity(), MessageCenterActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.lin_empty:
                UIHelper.showMaterLoading(getActivity(), "加载中");
                home_tv.setText("加载中...");
                onRefresh();
                break;
        }
    }
}
