/*
 * Runs the app's main screen: a sliding side pane of navigation entries beside a content area that
 * shows HomeFragment or ProductFragment, while the other entries open separate activities, most of
 * them only after login. On creation it starts a background service, loads the bundled area list
 * on a worker thread, checks for updates and unsent uploads, and asks the server for order status,
 * unread messages and new coupons; each resume also refreshes the account line and the member
 * balance. forward() reads an intent's extras to choose the fragment to show or the activity to
 * open, both at start and in onNewIntent. Badge state is kept in views and a few flags and is
 * spread over the Otto bus: the class posts RedPointEvent and RedPointMsgEvent and subscribes to
 * red-point, logout, chat, order-check and to-buy events.
 */
package io.galvafen.telnetia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.BusEventData;
import io.galvafen.telnetia.bean.LoginData;
import io.galvafen.telnetia.dto.BalanceDTO;
import io.galvafen.telnetia.entity.RawLocationInfo;
import io.galvafen.telnetia.entity.UnReadCheckBean;
import io.galvafen.telnetia.event.ChatRedEvent;
import io.galvafen.telnetia.event.CheckOrderStateEvent;
import io.galvafen.telnetia.event.LogoutEvent;
import io.galvafen.telnetia.event.RedPointEvent;
import io.galvafen.telnetia.event.RedPointMsgEvent;
import io.galvafen.telnetia.event.ToBuyEvent;
import io.galvafen.telnetia.module.MsgModule;
import io.galvafen.telnetia.module.OrderModule;
import io.galvafen.telnetia.template.UploadHelper;
import io.galvafen.telnetia.ui.activity.login.LoginActivity;
import io.galvafen.telnetia.ui.activity.login.RegisterActivity;
import io.galvafen.telnetia.ui.activity.user.WithdrawCashActivity;
import io.galvafen.telnetia.ui.dialog.TipDialog;
import io.galvafen.telnetia.ui.fragment.AddressMainActivity;
import io.galvafen.telnetia.ui.fragment.ChatOnlineActivity;
import io.galvafen.telnetia.ui.fragment.CouponMainActivity;
import io.galvafen.telnetia.ui.fragment.HomeFragment;
import io.galvafen.telnetia.ui.fragment.MsgActivity;
import io.galvafen.telnetia.ui.fragment.OrderPageActivity;
import io.galvafen.telnetia.ui.fragment.ProductFragment;
import io.galvafen.telnetia.ui.fragment.SettingMainActivity;
import io.galvafen.telnetia.ui.fragment.YqMainActivity;
import io.galvafen.telnetia.ui.service.HCLocationPhotosService;
import io.galvafen.telnetia.ui.widget.PagerEnabledSlidingPaneLayout;
import io.galvafen.telnetia.util.LogUtil;
import io.galvafen.telnetia.util.Preference;
import io.galvafen.telnetia.util.UpdateHelper;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.http.api.HttpResponseListener;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.library.ui.extend.BaseFragmentActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.ExitUtil;
import io.galvafen.library.util.FileUtils;
import io.galvafen.library.util.NumberUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 */
@Deprecated
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private final Logger logger = LoggerFactory.getLogger(MainActivity.class);
    private PagerEnabledSlidingPaneLayout drawer_layout;
    private static final String TAG = "logcat";
    /**
     * The layout holds a single PanelSlideListener, set in initListener, so every slide callback
     * is passed on to each listener in this list, in the order they were added through
     * addPanelSlideListener.
     */
    private List<SlidingPaneLayout.PanelSlideListener> mPanelSlideListeners = new ArrayList<SlidingPaneLayout.PanelSlideListener>();

    public void addPanelSlideListener(SlidingPaneLayout.PanelSlideListener listener) {
        mPanelSlideListeners.add(listener);
    }

    private View view_login;
    private View view_user_info;
    private TextView tv_account;
    private View action_login;
    private View action_register;
    private LinearLayout lly_shop;
    private RelativeLayout rly_msg;
    private LinearLayout lly_coupon;
    private LinearLayout lly_product;
    private RelativeLayout rly_order;
    private LinearLayout lly_addr;
    private LinearLayout lly_settings;
    private LinearLayout lly_yq;
    private TextView tv_balance; //余额

    private boolean isNeedReUpload = false;

    private boolean isOrderPointShow = false;
    private boolean isChatRedShow = false;
    private RelativeLayout rly_chat;
    private RelativeLayout rl_user_info;
    private ProgressBar pb_balance;

    /**
     * Created in isHaveNewCoupon, which initData calls; the coupon click handler reuses it, so it
     * stays null until that call has run.
     */
    private Preference mPreference;
    /**
     * Last coupon update_time received from the server and sent back as the argument of the next
     * new-coupon query; it is loaded from the preference file and is 0 when nothing has been
     * stored yet.
     */
    private int updateTime = 0;
    private ImageView iv_new_coupon;
    /**
     * Persisted flag for the coupon "new" badge, so the badge survives restarts until the coupon
     * page is opened.
     */
    private boolean isShowNew = false;

    @Override
    protected void beforeInitView() {
        // The layout must be set first, because initView looks up every view in activity_main.
        setContentView(R.layout.activity_main);
        MobclickAgent.onEvent(this, "main_page");
        AndroidUtils.setStatusColor(this, Color.TRANSPARENT);
        isNeedReUpload = getIntent().getBooleanExtra("need_reupload", false);
        //启动定位服务
        startService(new Intent(this, HCLocationPhotosService.class));
    }

    @Override
    protected void initView() {
        // Binds every view used later; initListener, checkLogin and the badge methods dereference
        // these fields, so this must run before any of them.
        drawer_layout = (PagerEnabledSlidingPaneLayout) findViewById(R.id.drawer_layout);
        view_login = findViewById(R.id.view_login);
        view_user_info = findViewById(R.id.view_user_info);
        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        action_login = findViewById(R.id.action_login);
        action_register = findViewById(R.id.action_register);
        lly_shop = (LinearLayout) findViewById(R.id.lly_shop);
        lly_product = (LinearLayout) findViewById(R.id.lly_product);
        lly_coupon = (LinearLayout) findViewById(R.id.lly_coupon);
        iv_new_coupon = (ImageView) findViewById(R.id.iv_new_coupon);
        rly_msg = (RelativeLayout) findViewById(R.id.rly_msg_center);
        rly_order = (RelativeLayout) findViewById(R.id.rly_order);
        lly_addr = (LinearLayout) findViewById(R.id.lly_addr);
        lly_settings = (LinearLayout) findViewById(R.id.lly_settings);
        lly_yq = (LinearLayout) findViewById(R.id.lly_yq);
        rly_chat = (RelativeLayout) findViewById(R.id.rly_chat);
        rl_user_info = (RelativeLayout) findViewById(R.id.rl_user_info);
        pb_balance = (ProgressBar) findViewById(R.id.pb_balance);
    }

    @Override
    protected void initListener() {
        action_login.setOnClickListener(this);
        action_register.setOnClickListener(this);
        lly_shop.setOnClickListener(this);
        rly_msg.setOnClickListener(this);
        lly_coupon.setOnClickListener(this);
        lly_product.setOnClickListener(this);
        lly_addr.setOnClickListener(this);
        lly_settings.setOnClickListener(this);
        lly_yq.setOnClickListener(this);
        rly_chat.setOnClickListener(this); //聊天
        rly_order.setOnClickListener(this);
        rl_user_info.setOnClickListener(this);

        // A transparent fade colour keeps the content from being dimmed while the pane slides.
        drawer_layout.setSliderFadeColor(Color.TRANSPARENT);
        drawer_layout.setShadowResource(R.drawable.shadow_nav);
        drawer_layout.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {
                // Each slide step goes to every registered listener, then RedPointEvent(false, 0)
                // is posted; this class's own onRedPointEvent acts only on index 1, so the post
                // matters only to other subscribers.
                for (SlidingPaneLayout.PanelSlideListener panelSlideListener : mPanelSlideListeners) {
                    panelSlideListener.onPanelSlide(view, v);
                }
                //逻辑处理,去掉导航下的小红点
                BusProvider.getInstance().post(new RedPointEvent(false, 0));
            }

            @Override
            public void onPanelOpened(View view) {
                for (SlidingPaneLayout.PanelSlideListener panelSlideListener : mPanelSlideListeners) {
                    panelSlideListener.onPanelOpened(view);
                }
                //逻辑处理,去掉导航下的小红点
                BusProvider.getInstance().post(new RedPointEvent(false, 0));
            }

            @Override
            public void onPanelClosed(View view) {
                // Closing only forwards the callback; unlike slide and open, it posts no red-point
                // event.
                for (SlidingPaneLayout.PanelSlideListener panelSlideListener : mPanelSlideListeners) {
                    panelSlideListener.onPanelClosed(view);
                }
            }

        });
    }

    @Override
    protected void initData() {
        // The intent that created the activity is routed first so the right fragment shows, then
        // the background checks start; isHaveNewCoupon also creates mPreference, which the coupon
        // click needs.
        forward(getIntent());
        getAreaData();
        new UpdateHelper().checkUpdate(MainActivity.this, true);
        checkOrderStatus(); //检查订单状态
        checkMsgUnRead(); //消息中心检查未读消息

        /**
         * 检查是否有没有上传成功的数据
         */
        UploadHelper.checkNotUpload();
        isHaveNewCoupon();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-run on every resume so the account line and balance follow logins and logouts made in
        // other screens.
        checkLogin();
    }

    @Override
    protected void doBackFromBg() {
        // On return from background the order and unread-message badges are queried again; the
        // coupon check is not repeated.
        checkOrderStatus(); //检查订单状态
        checkMsgUnRead(); //消息中心检查未读消息
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //do nothing
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every attached fragment receives every result, whichever one started the request, so
        // each fragment must check requestCode itself.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Subscribe
    public void onLogoutEvent(LogoutEvent event) {
        // A logout re-runs the same login check used on resume, which switches the pane back to
        // the login view.
        checkLogin();
    }

    private void checkLogin() {
        // The logged-in view is chosen by isLogined(), but the account text falls back to an empty
        // string when the login data or its account is null.
        if (AppContext.me().isLogined()) {
            LoginData loginData = AppContext.me().getLoginData();
            if (loginData != null && loginData.getLoginAccount() != null) {
                tv_account.setText(loginData.getLoginAccount());
            } else {
                tv_account.setText("");
            }
            // The balance is reloaded each time the logged-in state is confirmed, so every resume
            // triggers one balance request.
            loadMemberBalance();
            view_login.setVisibility(View.GONE);
            view_user_info.setVisibility(View.VISIBLE);
        } else {
            tv_account.setText("");
            view_login.setVisibility(View.VISIBLE);
            view_user_info.setVisibility(View.GONE);
        }
    }

    /**
     * 获取余额
     */
    private void loadMemberBalance() {
        if (!AppContext.me().isLogined()) {
            pb_balance.setVisibility(View.GONE);
        } else {
            // The progress bar stays visible until onFinish hides it, whether the request succeeds
            // or fails.
            pb_balance.setVisibility(View.VISIBLE);
            OrderModule.getMemberBalance(new HttpResponseListener() {
                @Override
                public void onSuccess(HttpResponse response) {
                    BalanceDTO dto = response.convert(BalanceDTO.class);
                    if (dto != null && dto.getResult() != null) {
                        // The advance value is parsed to a float and shown with two decimals, e.g.
                        // "12.5" becomes "12.50"; String.format uses the default locale, so the
                        // decimal separator follows the device. On failure the old text remains.
                        float balance = NumberUtils.toFloat(dto.getResult().getAdvance());
                        tv_balance.setText(String.format("%.2f", balance));
                    }
                    logger.i("balance:" + response.getResponse());
                }

                @Override
                public void onFailure(HttpError error) {

                }

                @Override
                public void onFinish() {
                    pb_balance.setVisibility(View.GONE);
                }

            });
        }
    }

    //查看是否有新的优惠券
    private void isHaveNewCoupon() {
        // Values are read from the "MainActivity" preference file; when logged out, nothing else
        // happens and the badge keeps its layout visibility.
        mPreference = new Preference(this, "MainActivity");
        //上次保存最新时间
        updateTime = mPreference.get("updateTime", 0);
        isShowNew = mPreference.get("isShowNew", false);
        if (AppContext.me().isLogined()) { //已登录
            // The stored flag sets the badge at once, before the server replies, so a coupon still
            // unseen keeps its badge across restarts.
            if (isShowNew) {
                iv_new_coupon.setVisibility(View.VISIBLE);
            } else {
                iv_new_coupon.setVisibility(View.GONE);
            }
            // The stored update time is sent as the last argument; on first run that is "0".
            OrderModule.getNewCoupons(new HttpResponseListener() {
                @Override
                public void onSuccess(HttpResponse response) {
                    LogUtil.i("getNewCoupons:" + response.getResponse());
                    JsonObject jsonRes = new JsonParser().parse(response.getResponse()).getAsJsonObject();
                    String errorCode = jsonRes.get("error").getAsString(); //接口返回码
                    // Only error "0" with result status "1" counts as new coupons; any other
                    // status leaves the badge and stored values untouched, so a badge turned on
                    // earlier stays on.
                    if ("0".equals(errorCode)) {
                        JsonObject jbResult = jsonRes.get("result").getAsJsonObject();
                        String statusCode = jbResult.get("status").getAsString(); //状态码
                        LogUtil.e("errorCode:" + errorCode + ";statusCode=" + statusCode);
                        // Example: the request is sent with "0", the reply has status "1" and
                        // update_time 1500; the badge shows, 1500 is stored and becomes the value
                        // sent by the next check.
                        if ("1".equals(statusCode)) { //有新的优惠券
                            iv_new_coupon.setVisibility(View.VISIBLE); //显示new
                            //获取最新时间
                            updateTime = jbResult.get("update_time").getAsInt();
                            //保存起来
                            mPreference.apply("updateTime", updateTime);
                            mPreference.apply("isShowNew", true);
                        }
                    }
                }

                @Override
                public void onFailure(HttpError error) {
                }

                @Override
                public void onFinish() {

                }
            }, String.valueOf(updateTime)); //最新时间
        }
    }

    /**
     * Clears the selected state of all nine pane entries before selecting one; onBackPressed reads
     * lly_shop's selected state to decide whether to go back to the shop.
     */
    private void changeItemStyle(View view) {
        lly_shop.setSelected(false);
        rly_msg.setSelected(false);
        lly_coupon.setSelected(false);
        lly_product.setSelected(false);
        rly_order.setSelected(false);
        lly_addr.setSelected(false);
        lly_settings.setSelected(false);
        lly_yq.setSelected(false);
        rly_chat.setSelected(false);
        view.setSelected(true);
    }

    @Subscribe
    public void setContent(BusEventData data) {
        // Any BusEventData posted on the bus replaces the balance text with its content as is,
        // without the two-decimal formatting.
        tv_balance.setText(data.getContent());
    }

    //登录的判断
    private boolean isLogin() {
        // Tests only that login data is present, while checkLogin and the server checks use
        // isLogined(); the two tests can differ.
        return AppContext.me().getLoginData() != null ? true : false;
    }

    //提醒登录的对话框
    private void remindLoginDialog() {
        // Left button closes the pane, right button starts login; the middle callback is empty
        // because the dialog is built with two buttons.
        TipDialog tipDialog = new TipDialog(this, new TipDialog.TipDialogListener() {
            @Override
            public void clickL() {
                drawer_layout.closePane();
            }

            @Override
            public void clickM() {
            }

            @Override
            public void clickR() {
                login();
            }
        }, TipDialog.CountBtn.TWO);
        // Button texts and message are set after show().
        tipDialog.show();
        tipDialog.setBtnContent("取消", "马上登录");
        tipDialog.setMessage("您没有登录，请登录后再操作");
    }

    /**
     * 点击登陆
     */
    private void login() {
        // The target intent points back to this activity with HomeFragment as param_home_page, and
        // is handed to LoginActivity under param_to_activity; when such an intent reaches
        // forward(), it shows HomeFragment.
        Intent targetIntent = new Intent(MainActivity.this, MainActivity.class);
        targetIntent.putExtra("param_home_page", HomeFragment.class);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("param_to_activity", targetIntent);
        startActivity(intent);
    }

    private void loginSuccess() {
        changeItemStyle(lly_shop);
        // Resets the pane to the shop entry and home fragment, closes the pane without animation,
        // then reports offset 0 to the registered listeners directly.
        showFragment(R.id.fly_content, HomeFragment.class);
        drawer_layout.closePaneNoAnimation();
        for (SlidingPaneLayout.PanelSlideListener panelSlideListener : mPanelSlideListeners) {
            panelSlideListener.onPanelSlide(drawer_layout, 0);
        }
        // Badges are refreshed because, before login, both checks only posted hidden states.
        checkOrderStatus();
        checkMsgUnRead();
        UIHelper.toastMessage(this, "登录成功");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.d("onNewIntent " + intent);
        forward(intent);
    }

    public void forward(Intent intent) {
        // A login_status of 101 runs loginSuccess first; a fragment named by param_home_page is
        // then shown after it, replacing the home fragment.
        if (intent.getIntExtra("login_status", 0) == 101) {
            loginSuccess();
        }
        // param_home_page 为Fragment时在本页显示，否则显示商城（为Activity时在其上打开）
        Class<?> page = (Class<?>) intent.getSerializableExtra("param_home_page");
        // Example: ProductFragment selects the product entry and is shown; any other Fragment
        // subclass selects the shop entry. Either way the method returns here and no activity is
        // started.
        if (page != null && Fragment.class.isAssignableFrom(page)) {
            changeItemStyle(page == ProductFragment.class ? lly_product : lly_shop);
            showFragment(R.id.fly_content, page.asSubclass(Fragment.class));
            return;
        }
        // For a non-fragment class, e.g. SettingMainActivity, home is shown first and the activity
        // opens above it; with no extra only home is shown.
        showMain();
        if (page != null) {
            startActivity(new Intent(this, page));
        }
    }

    public void showMain() {
        changeItemStyle(lly_shop);
        showFragment(R.id.fly_content, HomeFragment.class);
    }

    @Override
    public void onClick(View v) {
        // Login, register, shop, product, settings and chat work without login; the other entries
        // go through startLoginedActivity and show the login reminder instead.
        switch (v.getId()) {
            case R.id.action_login:
                login();
                break;
            case R.id.action_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.lly_shop:
                toShop(v);
                break;
            case R.id.lly_product:
                showWorkList();
                drawer_layout.closePane();
                break;
            case R.id.lly_coupon:
                // The coupon badge and its stored flag are cleared only when the page really
                // opened, so a logged-out tap keeps the badge.
                if (startLoginedActivity(CouponMainActivity.class)) {
                    iv_new_coupon.setVisibility(View.GONE);
                    mPreference.apply("isShowNew", false);
                }
                break;
            case R.id.rly_order:
                startLoginedActivity(OrderPageActivity.class);
                break;
            case R.id.lly_addr:
                startLoginedActivity(AddressMainActivity.class);
                break;
            case R.id.lly_settings:
                startActivity(new Intent(this, SettingMainActivity.class));
                break;
            case R.id.lly_yq:
                startLoginedActivity(YqMainActivity.class);
                break;
            case R.id.rly_chat:
                // Opening chat clears the chat dot and isChatRedShow, which checkOrderStatus reads
                // before posting a hidden red-point event.
                hideChatRed();
                startActivity(new Intent(this, ChatOnlineActivity.class));
                break;
            case R.id.rly_msg_center:
                startLoginedActivity(MsgActivity.class);
                break;
            case R.id.rl_user_info:
                startLoginedActivity(WithdrawCashActivity.class);
                break;
        }
    }

    /**
     * 已登录则打开页面，否则提醒登录
     */
    private boolean startLoginedActivity(Class<?> cls) {
        // Returns true only when the activity was started; callers use this to decide whether to
        // clear badges.
        if (!isLogin()) {
            remindLoginDialog();
            return false;
        }
        startActivity(new Intent(this, cls));
        return true;
    }

    @Subscribe
    public void onToBuyEvent(ToBuyEvent event) {
        // Switches to the shop entry and home fragment; unlike toShop, the pane is not closed.
        showMain();
    }


    private void showTipsDialog() {
        // A one-button notice with the is_not_chat_time string; every button callback is empty.
        TipDialog tipDialog = new TipDialog(this, new TipDialog.TipDialogListener() {
            @Override
            public void clickL() {
            }

            @Override
            public void clickM() {
            }

            @Override
            public void clickR() {

            }
        }, TipDialog.CountBtn.ONE);
        tipDialog.show();
        tipDialog.setBtnContent("确定");
        tipDialog.setMessage(getResources().getString(R.string.is_not_chat_time));
    }

    /**
     * Used by the shop entry and by back navigation; it selects the given view, shows home and
     * closes the pane.
     */
    private void toShop(View v) {
        changeItemStyle(v);
        showFragment(R.id.fly_content, HomeFragment.class);
        drawer_layout.closePane();
    }

    @Override
    public void onBackPressed() {
        // Back works in stages: close an open pane, else return to the shop entry from any other
        // entry, else hand off to the double-press exit.
        if (drawer_layout.isOpen()) { //SlidingPaneLayout打开之后收回
            drawer_layout.closePane();
        } else if (!lly_shop.isSelected()) { //当前选中的不是shop，返回到商品页
            toShop(lly_shop);
        } else { //双击退出
            ExitUtil.exitByDoublePressed(getAppContext());
        }
    }

    /**
     * 加载地区列表
     */
    public void getAreaData() {
        // The area list is read from assets in doInBackground, so the file read stays off the main
        // thread; AppContext holds the result.
        MyAreaAsyncTask myAreaAsyncTask = new MyAreaAsyncTask(this);
        myAreaAsyncTask.execute();
    }

    public void showWorkList() {
        changeItemStyle(lly_product);
        showFragment(R.id.fly_content, ProductFragment.class);
    }


    // ---------------小红点逻辑-----------begin------------//

    boolean redPointShowing = false;


    @Subscribe
    public void onRedPointEvent(RedPointEvent event) {
        // Only index 1 events show or hide iv_red_point; the index 0 events this class posts pass
        // through without changing it here.
        if (event.isShow() && event.getIndex() == 1) { //显示的时候
            showNavigationRedPoint();
        }
        if (!event.isShow() && event.getIndex() == 1) {
            hideNavigationRedPoint();
        }
    }

    @Subscribe
    public void onCheckOrderStateEvent(CheckOrderStateEvent event) {
        // Lets other screens ask for an order-status refresh over the bus.
        checkOrderStatus();
    }

    @Subscribe
    public void onChatRedEvent(ChatRedEvent event) {
        Log.d("hh", "onChatRedEvent");
        // Any ChatRedEvent shows the chat dot; only tapping the chat entry hides it again.
        showChatRed();
    }

    private void showChatRed() {
        // Read by checkOrderStatus: while this is true, a complete order status still hides the
        // nav dot but posts no RedPointEvent(false, 0).
        isChatRedShow = true;
        findViewById(R.id.iv_chat_point).setVisibility(View.VISIBLE);
    }

    private void hideChatRed() {
        isChatRedShow = false;
        findViewById(R.id.iv_chat_point).setVisibility(View.GONE);
    }

    private void showNavigationRedPoint() {
        // The nav dot is switched both by index 1 events and directly by checkOrderStatus.
        findViewById(R.id.iv_red_point).setVisibility(View.VISIBLE);
    }

    private void hideNavigationRedPoint() {
        findViewById(R.id.iv_red_point).setVisibility(View.GONE);
    }

    private void checkMsgUnRead() {
        // Logged out, a hidden message badge is posted without a request. Logged in, the unread
        // count decides: a result of 3 posts RedPointMsgEvent(true, 3), 0 posts (false, 0); only
        // onSuccess is handled, so failures post nothing.
        if (!AppContext.me().isLogined()) {
            BusProvider.getInstance().post(new RedPointMsgEvent(false, 0));
        } else {
            MsgModule.checkUnread(new StringHttpListener() {
                @Override
                public void onSuccess(String response) {
                    UnReadCheckBean bean = GsonUtils.fromJson(response, UnReadCheckBean.class);

                    if (bean.getResult() > 0) {
                        BusProvider.getInstance().post(new RedPointMsgEvent(true, bean.getResult()));
                    } else {
                        BusProvider.getInstance().post(new RedPointMsgEvent(false, 0));
                    }
                }
            });

        }
    }

    /**
     * 检查订单状态
     */
    private void checkOrderStatus() {
        // Logged out, the badge is hidden at once. Logged in, a reply whose msg is "成功" and whose
        // work_data_state_all is "incomplete" shows the nav dot and posts RedPointEvent(true, 0);
        // any other state hides it; a different msg changes nothing.
        if (!AppContext.me().isLogined()) {
            BusProvider.getInstance().post(new RedPointEvent(false, 0));
            hideNavigationRedPoint();
        } else {
            OrderModule.getAllOrderStatus(new StringHttpListener() {
                @Override
                public void onSuccess(String response) {
                    logger.d("response:" + response);
                    RawLocationInfo rawLocationInfo = GsonUtils.fromJson(response, RawLocationInfo.class);
                    if (StringUtils.equals(rawLocationInfo.getMsg(), "成功")) {
                        String status = rawLocationInfo.getResult().get("work_data_state_all").getAsString();
                        if (StringUtils.equals("incomplete", status)) {
                            isOrderPointShow = true;
                            BusProvider.getInstance().post(new RedPointEvent(true, 0));
                            showNavigationRedPoint();
                        } else {
                            isOrderPointShow = false;
                            if (!isChatRedShow) {
                                BusProvider.getInstance().post(new RedPointEvent(false, 0));
                            }
                            hideNavigationRedPoint();
                        }
                    }
                }

                @Override
                public void onFailure(HttpError error) {
                    logger.d("error:" + error.getMessage());
                }
            });
        }
    }

    //----------------end--------------小红点逻辑------------------//

    private class MyAreaAsyncTask extends AsyncTask {
        /**
         * The activity passed in is used only to open the assets file in the background.
         */
        private Context context;

        public MyAreaAsyncTask(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Object doInBackground(Object[] params) {
            // 从assets读取地区列表数据
            String result = FileUtils.assetsToString(context,
                    "area_info_list.json");
            // setAreaList is called on the worker thread, not on the main thread.
            AppContext.me().setAreaList(result);
            return null;
        }
    }

    /**
     * These flags change only through their setters; the show and hide methods in this class do
     * not update them.
     */
    public boolean isRedPointShowing() {
        return redPointShowing;
    }

    public void setRedPointShowing(boolean redPointShowing) {
        this.redPointShowing = redPointShowing;
    }

    boolean redPointMsgShowing = false;

    public boolean isRedPointMsgShowing() {
        return redPointMsgShowing;
    }

    public void setRedPointMsgShowing(boolean redPointMsgShowing) {
        this.redPointMsgShowing = redPointMsgShowing;
    }
    
}
