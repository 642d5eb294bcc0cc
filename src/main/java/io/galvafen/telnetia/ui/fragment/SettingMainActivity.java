/*
 * Builds the settings screen. It finds the rows of the settings layout, sends their clicks through
 * one switch in onClick, and saves the Wi-Fi check box to Settings. Most rows open
 * ResourceActivity with a title and a page address. Other rows open the store rating page, check
 * for app or goods updates, share the app, or log out. Sharing goes through ShareDialog: each of
 * its four callbacks fetches share content over HTTP and passes it to the matching TelnetiaUtils
 * share method. On each resume, the AppContext login state decides whether the logout row is
 * shown.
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
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

/**
 * 更多
 */
public class SettingMainActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ShareDialog.ShareDialogListener {

    private Logger logger = LoggerFactory.getLogger(SettingMainActivity.class);
    private View action_logout;
    private CheckBox cb_wifi_setting;
    private View action_about;
    private View action_contact;
    private RelativeLayout rly_check_update;
    private View action_help;
    private View action_update;
    private View action_marking;
    private View action_share;


    private Data2DbHelper mData2DbHelper = new Data2DbHelper();
    private View action_suggest;


    @Override
    protected void beforeInitView() {
        // The layout must be set before initView runs, because every findViewById there looks up
        // its view in this layout.
        setContentView(R.layout.fragment_setting);
    }

    @Override
    protected void initView() {
        action_logout = findViewById(R.id.action_logout);
        cb_wifi_setting = (CheckBox) findViewById(R.id.cb_wifi_setting);
        rly_check_update = (RelativeLayout) findViewById(R.id.rly_check_update);
        action_about = findViewById(R.id.action_about);
        action_contact = findViewById(R.id.action_contact);
        action_help = findViewById(R.id.action_help);
        action_marking = findViewById(R.id.action_marking);
        action_update = findViewById(R.id.action_update);
        action_share = findViewById(R.id.action_share);
        action_suggest = findViewById(R.id.action_suggest);
    }

    @Override
    protected void initListener() {
        // Every row uses this activity as its click listener, and onClick tells the rows apart by
        // view ID.
        action_about.setOnClickListener(this);
        action_contact.setOnClickListener(this);
        action_logout.setOnClickListener(this);
        rly_check_update.setOnClickListener(this);
        // The Wi-Fi box uses a checked-change listener instead of a click listener, so every state
        // change reaches Settings at once.
        cb_wifi_setting.setOnCheckedChangeListener(this);
        action_help.setOnClickListener(this);
        action_update.setOnClickListener(this);
        action_marking.setOnClickListener(this);
        action_share.setOnClickListener(this);
        action_suggest.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The box starts from the stored Settings value, so it shows the same choice each time the
        // screen opens.
        cb_wifi_setting.setChecked(Settings.isUseWifi());
    }

    /**
     * Runs from onResume, so the logout row follows the current login state. For example, the row
     * comes back after the user logs in elsewhere and returns to this screen.
     */
    private void checkLogin() {
        if (AppContext.me().isLogined()) {
            action_logout.setVisibility(View.VISIBLE);
        }  else {
            action_logout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's ID; an ID not listed here does nothing.
        switch (v.getId()) {
            case R.id.tv_version:
                openMe();
                break;
            case R.id.action_help:
                openHelp();
                break;
            case R.id.action_suggest:
                openFeedback();
                break;
            case R.id.action_update:
                new UpdateHelper().checkUpdate(this, false);
                break;
            case R.id.action_share:
                shareApp();
                break;
            case R.id.action_marking:
                toMarking();
                break;
            case R.id.action_contact:
                openContact();
                break;
            case R.id.rly_check_update:
                checkUpdateGood();
                break;
            case R.id.action_about:
                startActivity(new Intent(getAppContext(), AboutActivity.class));
                break;
            case R.id.action_logout:
                showBackMaterialDialog();
                break;
        }
    }

    private void toMarking() {
        try {
            // Builds a market details URI from this app's own package name, so the store opens on
            // this app's page.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UIHelper.toastMessage(this, "找不到可评分应用市场..");
        }
    }

    /**
     * openMe, openHelp and openContact all work the same way. ResourceActivity gets a title in the
     * "title" extra and a page address in the "url" extra, and it displays that page.
     */
    private void openMe() {
        Intent intent = new Intent();
        intent.setClass(this, ResourceActivity.class);
        intent.putExtra("title","简印");
        intent.putExtra("url", "http://www.printshop.example/index.php/phpamf-convic-3.html");
        startActivity(intent);
        logger.d("open http://www.printshop.example/index.php/phpamf-convic-3.html");
    }

    private void openHelp() {
        Intent intent = new Intent();
        intent.setClass(this, ResourceActivity.class);
        intent.putExtra("title", "帮助指引");
        intent.putExtra("url", "http://www.printshop.example/index.php/phpamf-convic-1.html");
        startActivity(intent);
        logger.d("open http://www.printshop.example/index.php/phpamf-convic-1.html");
    }

    private void openFeedback() {
        Intent intent = new Intent();
        intent.setClass(this, ResourceActivity.class);
        intent.putExtra("title", "反馈建议");
        String apis = "http://www.printshop.example/index.php/phpamf-convic-4.html";
        // Only logged-in users get a username query parameter. Uri.encode escapes the account
        // name, so a name like "a b" is sent as "a%20b".
        if (AppContext.me().isLogined()) {
            apis += "?username=" + Uri.encode(AppContext.me().getLoginData().getAccountinfo().getName());
        }
        intent.putExtra("url", apis);
        startActivity(intent);
        logger.d("open: " + apis);
    }

    private void shareApp() {
        // This activity is passed as the ShareDialogListener, so the chosen target comes back
        // through toWeiBo, toWeChat, toMoment or toQQ.
        ShareDialog shareDialog = new ShareDialog(this,false,this);
        shareDialog.show();
    }

    private void openContact() {
        Intent intent = new Intent();
        intent.setClass(this, ResourceActivity.class);
        intent.putExtra("title", getResources().getString(R.string.contact_us));
        intent.putExtra("url", "http://www.printshop.example/index.php/phpamf-convic-5.html");
        startActivity(intent);
        logger.d("open http://www.printshop.example/index.php/phpamf-convic-5.html");
    }

    private void showBackMaterialDialog() {
        // Logout is refused while AppContext reports an upload in progress, so the login data is
        // never cleared during an upload.
        if (AppContext.me().isUploading()) {
            UIHelper.toastMessageMiddle(this, "当前账号正在上传图片，暂时不可以退出");
            return;
        }
        TipDialog tipDialog = new TipDialog(this, new TipDialog.TipDialogListener() {
            @Override
            public void clickL() {
            }

            @Override
            public void clickM() {

            }

            // The right button, labelled "确定" below, carries out the logout. It calls
            // UserModule.logout, clears the AppContext config and hides the row. It then posts a
            // LogoutEvent on the bus so other subscribers can react, and finally closes this
            // screen.
            @Override
            public void clickR() {
                UserModule.logout();
                AppContext.me().clearConfig();
                action_logout.setVisibility(View.GONE);
                UIHelper.toastMessage(SettingMainActivity.this, "已退出登录");
                BusProvider.getInstance().post(new LogoutEvent());
                onBackPressed();
            }
        }, TipDialog.CountBtn.TWO);
        tipDialog.show();
        tipDialog.setBtnContent("取消", "确定");
        tipDialog.setMessage("是否退出登录？");
    }




    private void checkUpdateGood() {

        checkUpdateGoodList();
    }



    private void checkUpdateGoodList() {
        // The loading indicator shown here is hidden only in onUpdateFinish. It therefore relies
        // on UpdateGoodsHelper calling that callback after both success and failure.
        UIHelper.showMaterLoading(SettingMainActivity.this, "检查商品更新，请稍后...");

        new UpdateGoodsHelper().updateGoodsList(this, true, new UpdateGoodsHelper.OnUpdateListener() {
            @Override
            public void onUpdateSuccess() {
                UIHelper.toastMessageMiddle(getAppContext(), "更新完成");
            }

            @Override
            public void onUpdateFailure(String error) {
                // The helper's error text is shown to the user unchanged.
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
        // Each toggle writes straight to Settings; there is no separate save step.
        Settings.setUseWifi(isChecked);
    }


    @Override
    public void onResume() {
        super.onResume();
        checkLogin();
    }

    /**
     * The mode picks the share target: toWeiBo, toWeChat, toMoment and toQQ pass 0, 1, 2 and 3.
     * Share content is requested fresh from OrderModule on every choice. A loading indicator shows
     * from onStart until onFinish.
     */
    private void getShareApp(final int mode){
        OrderModule.shareApp(new StringHttpListener() {
            @Override
            public void onFinish() {
                super.onFinish();
                UIHelper.hideMaterLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showMaterLoading(SettingMainActivity.this, "请稍后");
            }

            @Override
            public void onSuccess(String response) {
                // The JSON response is parsed into ShareWorkDTO, and only its result is handed to
                // the share helpers. A mode outside 0 to 3 shares nothing.
                ShareWorkDTO shareWorkDTO = GsonUtils.fromJson(response, ShareWorkDTO.class);
                switch (mode){
                    case 0://微博
                        TelnetiaUtils.weiBoShare(SettingMainActivity.this, shareWorkDTO.getResult());
                        break;
                    case 1://微信
                        TelnetiaUtils.weChatShare(SettingMainActivity.this, shareWorkDTO.getResult(), true);
                        break;
                    case 2://朋友圈
                        TelnetiaUtils.momentShare(SettingMainActivity.this, shareWorkDTO.getResult());
                        break;
                    case 3://QQ
                        TelnetiaUtils.qqShare(SettingMainActivity.this, shareWorkDTO.getResult(), true);
                        break;
                }
            }
        });
    }

    /**
     * The content argument from the dialog is ignored here and in the other three callbacks; only
     * the target index is passed on.
     */
    @Override
    public void toWeiBo(String content) {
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
