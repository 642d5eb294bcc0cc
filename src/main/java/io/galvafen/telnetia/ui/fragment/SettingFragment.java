/*
 * Builds the settings screen: views are looked up from the fragment_setting layout, their clicks
 * are routed through onClick, and the Wi-Fi checkbox writes straight to Settings. Most rows open
 * ResourceActivity with a title and a page URL. Other rows open the store page, check for an app
 * update, refresh the goods list or ask before logging out. Sharing goes through ShareDialog,
 * whose four callbacks each fetch a share link from the server before passing it to a
 * TelnetiaUtils method. The logout row's visibility and the checkbox state are re-read from
 * AppContext and Settings when the fragment resumes or its hidden state changes.
 */
package io.galvafen.telnetia.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.Settings;
import io.galvafen.telnetia.dto.ShareWorkDTO;
import io.galvafen.telnetia.event.CheckOrderStateEvent;
import io.galvafen.telnetia.event.LogoutEvent;
import io.galvafen.telnetia.module.OrderModule;
import io.galvafen.telnetia.module.UserModule;
import io.galvafen.telnetia.ui.activity.AboutActivity;
import io.galvafen.telnetia.ui.activity.ResourceActivity;
import io.galvafen.telnetia.ui.dialog.ShareDialog;
import io.galvafen.telnetia.ui.dialog.TipDialog;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.telnetia.util.UpdateHelper;
import io.galvafen.telnetia.util.data.Data2DbHelper;
import io.galvafen.telnetia.util.data.UpdateGoodsHelper;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class SettingFragment extends MainFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ShareDialog.ShareDialogListener {
    /**
     * Used to log each page URL opened from this screen.
     */
    private Logger logger = LoggerFactory.getLogger(SettingFragment.class);


    private View action_contact;
    private View action_share;
    private View action_help;
    private View action_suggest;
    private View action_about;
    private View action_marking;
    private View action_update;
    private View action_logout;
    private RelativeLayout rly_check_update;
    private CheckBox cb_wifi_setting;
    private Data2DbHelper mData2DbHelper = new Data2DbHelper();


    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_setting;
    }

    /**
     * getView() must already return the inflated layout here. The casts need cb_wifi_setting to be
     * a CheckBox and rly_check_update a RelativeLayout, or they throw ClassCastException.
     */
    @Override
    protected void initView() {
        View mView = getView();
        action_logout = mView.findViewById(R.id.action_logout);
        cb_wifi_setting= (CheckBox) mView.findViewById(R.id.cb_wifi_setting);
        rly_check_update= (RelativeLayout) mView.findViewById(R.id.rly_check_update);
        action_about = mView.findViewById(R.id.action_about);
        action_contact = mView.findViewById(R.id.action_contact);
        action_help = mView.findViewById(R.id.action_help);
        action_marking = mView.findViewById(R.id.action_marking);
        action_update = mView.findViewById(R.id.action_update);
        action_share = mView.findViewById(R.id.action_share);
        action_suggest = mView.findViewById(R.id.action_suggest);
    }

    @Override
    protected void initListener() {
        action_about.setOnClickListener(this);
        action_contact.setOnClickListener(this);
        action_logout.setOnClickListener(this);
        rly_check_update.setOnClickListener(this);
        cb_wifi_setting.setOnCheckedChangeListener(this);
        action_help.setOnClickListener(this);
        action_update.setOnClickListener(this);
        action_marking.setOnClickListener(this);
        action_share.setOnClickListener(this);
        action_suggest.setOnClickListener(this);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        cb_wifi_setting.setChecked(Settings.isUseWifi());
    }

    @Override
    protected void initData() {

        cb_wifi_setting.setChecked(Settings.isUseWifi());

    }

    /**
     * 检查是否登陆并显示退出登录按钮
     */
    private void checkLogin() {
        if (AppContext.me().isLogined()) {
            action_logout.setVisibility(View.VISIBLE);
        } else {
            action_logout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //版本
            case R.id.tv_version:
                openMe();
                break;
            //帮助指引
            case R.id.action_help:
                openHelp();
                break;
            //反馈建议
            case R.id.action_suggest:
                openFeedback();
                break;
            //更新
            case R.id.action_update:
                // The second argument is passed as false here.
                new UpdateHelper().checkUpdate(getActivity(), false);
                break;
            //分享
            case R.id.action_share:
                shareApp();
                break;
            //评价
            case R.id.action_marking:
                toMarking();
                break;
            //联系
            case R.id.action_contact:
                openContact();
                break;
            case R.id.rly_check_update:
                checkUpdateGood();
                break;
            //关于
            case R.id.action_about:
                startActivity(new Intent(getAppContext(), AboutActivity.class));
                break;
            case R.id.action_logout:
                showBackMaterialDialog();
                break;
        }
    }

    /**
     * 去评价
     */
    private void toMarking() {


        // The market: scheme opens this app's own store listing, using the package name from the
        // activity.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no installed app handles market: URIs, startActivity throws
        // ActivityNotFoundException. A toast is shown instead, so the fragment does not crash.
        try {
            startActivity(it);
        } catch (ActivityNotFoundException e) {
            UIHelper.toastMessage(getActivity(), "未找到应用市场");
        }

    }

    /**
     * 关于Me
     */
    private void openMe() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ResourceActivity.class);
        intent.putExtra("title", "简印");
        intent.putExtra("url", "http://www.photobook.example/index.php/phpamf-convic-3.html");
        startActivity(intent);
        logger.d("open http://www.photobook.example/index.php/phpamf-convic-3.html");
    }

    /**
     * 帮助
     */
    private void openHelp() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ResourceActivity.class);
        intent.putExtra("title", "帮助指引");
        intent.putExtra("url", "http://www.photobook.example/index.php/phpamf-convic-1.html");
        startActivity(intent);
        logger.d("open http://www.photobook.example/index.php/phpamf-convic-1.html");
    }

    /**
     * 反馈入口
     */
    private void openFeedback() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ResourceActivity.class);
        intent.putExtra("title", "反馈建议");
        String url = "http://www.photobook.example/index.php/phpamf-convic-4.html";
        // A logged-in user's account name is appended as a query parameter. Uri.encode escapes it,
        // so a name such as "a b" is sent as "a%20b". Logged-out users get the bare URL.
        if (AppContext.me().isLogined()) {
            url += "?username=" + Uri.encode(AppContext.me().getLoginData().getAccountinfo().getName());
        }
        intent.putExtra("url", url);
        startActivity(intent);
        logger.d("open: " + url);
    }

    /**
     * 分享
     */
    private void shareApp() {
        ShareDialog shareDialog = new ShareDialog(getActivity(), false, this);
        shareDialog.show();
    }

    /**
     * 联系
     */
    private void openContact() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ResourceActivity.class);
        intent.putExtra("title", "联系客服");
        intent.putExtra("url", "http://www.photobook.example/index.php/phpamf-convic-5.html");
        startActivity(intent);
        logger.d("open http://www.photobook.example/index.php/phpamf-convic-5.html");
    }

    /**
     * 退出登陆
     */
    private void showBackMaterialDialog() {
        // Logging out is refused while AppContext reports an upload in progress. Only a toast is
        // shown and no dialog opens.
        if (AppContext.me().isUploading()){
            UIHelper.toastMessageMiddle(getActivity(), "当前账号正在上传图片，暂时不可以退出");
        } else {
            TipDialog tipDialog = new TipDialog(getActivity(), new TipDialog.TipDialogListener() {

                @Override
                public void clickR() {
                    UserModule.logout();
                    // The stored config is cleared after UserModule.logout. Both bus events below
                    // are posted only after that.
                    AppContext.me().clearConfig();
                    // The row is hidden at once rather than waiting for the next onResume call to
                    // checkLogin.
                    action_logout.setVisibility(View.GONE);
                    UIHelper.toastMessage(getActivity(), "已退出登录");
                    // Other components are notified over the event bus: one event asks for order
                    // state to be checked, the other announces the logout.
                    BusProvider.getInstance().post(new CheckOrderStateEvent());
                    BusProvider.getInstance().post(new LogoutEvent());
                }

                @Override
                public void clickM() {

                }

                @Override
                public void clickL() {
                }
            }, TipDialog.CountBtn.TWO);
            tipDialog.show();
            // The labels and message are set on the dialog after show() is called.
            tipDialog.setBtnContent("取消", "确定");
            tipDialog.setMessage("是否退出登录？");
        }
    }

    /**
     * 检查商品更新
     */
    private void checkUpdateGood() {
        checkUpdateGoodList();
    }
    private void checkUpdateGoodList() {
        // The loading indicator appears before the request starts. In the shown code it is removed
        // only in onUpdateFinish, not in the success or failure callbacks.
        UIHelper.showMaterLoading(getActivity(), "检查商品更新，请稍后...");

        UpdateGoodsHelper updateGoodsHelper = new UpdateGoodsHelper();
        updateGoodsHelper.updateGoodsList(getActivity(), true, new UpdateGoodsHelper.OnUpdateListener() {
            @Override
            public void onUpdateSuccess() {
                UIHelper.toastMessageMiddle(getAppContext(), "更新完成");
            }

            @Override
            public void onUpdateFailure(String error) {
                // The failure text comes from UpdateGoodsHelper and is shown as it is.
                UIHelper.toastMessageMiddle(getAppContext(), error);
            }

            @Override
            public void onUpdateFinish() {
                UIHelper.hideMaterLoading();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checked state is saved straight to Settings. There is no confirmation or other side
        // effect.
        Settings.setUseWifi(isChecked);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates whether the logout row is shown each time the fragment resumes.
        checkLogin();
    }


    /**
     * 获取分享作品url
     */
    private void getShareApp(final int mode) {
        OrderModule.shareApp(new StringHttpListener() {
            @Override
            public void onFinish() {
                super.onFinish();
                UIHelper.hideMaterLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                // onStart shows the loading indicator and onFinish hides it, so it stays up for
                // the whole request.
                UIHelper.showMaterLoading(getActivity(), "请稍后");
            }

            @Override
            public void onSuccess(String response) {
                // The response is parsed into a ShareWorkDTO, and only its result is passed to the
                // share helper.
                ShareWorkDTO shareWorkDTO = GsonUtils.fromJson(response, ShareWorkDTO.class);
                switch (mode) {
                    case 0://微博
                        TelnetiaUtils.weiBoShare(getActivity(), shareWorkDTO.getResult());
                        break;
                    case 1://微信
                        // weChatShare and qqShare take an extra true argument that the other two
                        // helpers do not.
                        TelnetiaUtils.weChatShare(getActivity(), shareWorkDTO.getResult(), true);
                        break;
                    case 2://朋友圈
                        TelnetiaUtils.momentShare(getActivity(), shareWorkDTO.getResult());
                        break;
                    case 3://QQ
                        TelnetiaUtils.qqShare(getActivity(), shareWorkDTO.getResult(), true);
                        break;
                }
            }
        });
    }

    @Override
    public void toWeiBo(String content) {
        // The content string from the dialog is not used. Each of the four callbacks only picks a
        // mode for getShareApp.
        getShareApp(0);
    }

    @Override
    public void toWeChat(String content) {
        getShareApp(1);
    }

    @Override
    public void toMoment(String content) {
        getShareApp(2);

    }

    @Override
    public void toQQ(String content) {
        getShareApp(3);

    }
}
