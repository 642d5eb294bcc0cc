/*
 * Runs the settings screen: rows for help, feedback, update check, app sharing, rating, contact,
 * cache clearing, about and logout, plus check boxes for Wi-Fi use and notifications. initData
 * shows the stored check box values, and onResume shows the logout row only while a user is logged
 * in. Most rows open ResourceActivity with a title and a page address passed as extras. Logout
 * asks for confirmation, then clears the local login state, resets the Youzan SDK session and
 * posts a LoginEvent on the bus. Sharing reads its content from the saved "collection" config
 * JSON.
 */
package io.telnetia.jianyin.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;

import io.galvafen.library.Config;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;
import io.telnetia.jianyin.AppContext;
import io.telnetia.jianyin.R;
import io.telnetia.jianyin.Settings;
import io.telnetia.jianyin.api.Apis;
import io.telnetia.jianyin.entity.Conection;
import io.telnetia.jianyin.entity.Share;
import io.telnetia.jianyin.event.LoginEvent;
import io.telnetia.jianyin.rquest.RequestData;
import io.telnetia.jianyin.ui.dialog.ShareDialog;
import io.telnetia.jianyin.ui.dialog.TipDialog;
import io.telnetia.jianyin.utils.CleanCachUtils;
import io.telnetia.jianyin.utils.TelnetiaUtils;
import io.telnetia.jianyin.utils.UpdateHelper;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ShareDialog.ShareDialogListener {
    private Logger logger = LoggerFactory.getLogger(SettingActivity.class);

    /**
     * Visible only while logged in; checkLogin updates it on every resume.
     */
    private View action_logout;  // 退出登录按钮

    private CheckBox cb_wifi_setting;
    private CheckBox cb_notify_setting;

    private View action_about;   //关于我们
    private View action_contact; // 联系我们
    private View action_help;    // 使用帮助
    private View action_marking; // 评分
    private View action_update;  // 更新
    private View action_clean;   // 清除缓存
    private View action_share;   // 分享
    private View action_suggest;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initView() {
        action_logout = findViewById(R.id.action_logout);
        cb_wifi_setting = (CheckBox) findViewById(R.id.cb_wifi_setting);
        cb_notify_setting = (CheckBox) findViewById(R.id.cb_notify_setting);

        action_about = findViewById(R.id.action_about);
        action_contact = findViewById(R.id.action_contact);
        action_help = findViewById(R.id.action_help);
        action_marking = findViewById(R.id.action_marking);
        action_update = findViewById(R.id.action_update);
        action_clean = findViewById(R.id.action_clean);
        action_share = findViewById(R.id.action_share);
        action_suggest = findViewById(R.id.action_suggest);
    }

    @Override
    protected void initListener() {
        action_about.setOnClickListener(this);
        action_contact.setOnClickListener(this);
        action_logout.setOnClickListener(this);
        cb_wifi_setting.setOnCheckedChangeListener(this);
        cb_notify_setting.setOnCheckedChangeListener(this);
        action_help.setOnClickListener(this);
        action_update.setOnClickListener(this);
        action_clean.setOnClickListener(this);
        action_marking.setOnClickListener(this);
        action_share.setOnClickListener(this);
        action_suggest.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // If the listener is already attached when these run, a value that differs from the layout
        // default also fires onCheckedChanged, and with it the push register or unregister call.
        cb_wifi_setting.setChecked(Settings.isUseWifi());
        cb_notify_setting.setChecked(Settings.isNotify());
    }

    /**
     * Runs from onResume, so the logout row reflects login changes made on other screens.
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
        // Every row and check box in this screen shares this single listener, so each new row
        // needs its own case here.
        switch (v.getId()) {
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
            case R.id.action_clean:
                // The toast appears without checking whether clearing succeeded.
                CleanCachUtils.clearAllCache(this);//清除缓存
                Toast.makeText(this, "缓存已清除", Toast.LENGTH_LONG).show();
                break;
            case R.id.action_about:
                startActivity(new Intent(getAppContext(), AboutActivity.class));
                break;
            case R.id.action_logout:
                showBackMaterialDialog();
                break;
            default:
                break;
        }

    }


    private void toMarking() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        } catch (ActivityNotFoundException anfe) {
            UIHelper.toastMessage(this, "找不到可评分应用市场..");
        }
    }

    private void openMe() {
        Intent intent = new Intent();
        intent.setClass(this, ResourceActivity.class);
        intent.putExtra("title", "简印");
        intent.putExtra("url", Apis.URL_JIANYIN);
        startActivity(intent);
    }

    // 帮助
    private void openHelp() {
        Intent intent = new Intent();
        intent.setClass(this, ResourceActivity.class);
        intent.putExtra("title", "帮助指引");
        intent.putExtra("url", Apis.URL_HELP);
        startActivity(intent);
    }

    // 反馈
    private void openFeedback() {
        Intent intent = new Intent();
        intent.setClass(this, ResourceActivity.class);
        intent.putExtra("title", "反馈建议");
        // When logged in, the user's mobile number is appended as a query parameter, giving
        // URL_FEEDBACK + "?username=<mobile>"; otherwise the bare address is used.
        String apis = Apis.URL_FEEDBACK;
        if (AppContext.me().isLogined()) {
            apis += "?username=" + AppContext.me().getLoginData().getHc_cloud().getMobile();
        }
        intent.putExtra("url", apis);
        startActivity(intent);
    }

    //分享
    private void shareApp() {
        // The dialog reports the chosen target back through toWeiBo, toWeChat, toMoment or toQQ.
        ShareDialog shareDialog = new ShareDialog(this, false, this);
        shareDialog.show();
    }

    private void openContact() {
        Intent intent = new Intent();
        intent.setClass(this, ResourceActivity.class);
        intent.putExtra("title", "联系我们");
        intent.putExtra("url", Apis.URL_CONTACT_US);
        startActivity(intent);
    }

    private void showBackMaterialDialog() {
        // A two-button dialog in which only clickR acts, by logging the user out; clickM and
        // clickL do nothing.
        TipDialog dialog = new TipDialog(this, new TipDialog.TipDialogListener() {

            @Override
            public void clickR() {
                // Sent before clearConfig, while the local login data still exists.
                RequestData.usreloginout();
                AppContext.me().clearConfig();
                action_logout.setVisibility(View.GONE);
                UIHelper.toastMessage(SettingActivity.this, "已退出登录");
                YouzanSDK.userLogout(AppContext.me());

                // The access token comes from the saved "collection" JSON, and the cookie key and
                // value are set to null so that no user cookie is synced to the SDK.
                YouzanToken youzanToken = new YouzanToken();
                youzanToken.setAccessToken(GsonUtils.fromJson(Config.getString("collection"), Conection.class).getYouzan_access_token());
                youzanToken.setCookieKey(null);
                youzanToken.setCookieValue(null);

                YouzanSDK.sync(AppContext.me(), youzanToken);
                // Tells bus subscribers that the login state changed before this screen closes.
                BusProvider.getInstance().post(new LoginEvent());
                finish();
            }

            @Override
            public void clickM() {
            }

            @Override
            public void clickL() {
            }

        }, TipDialog.CountBtn.TWO
        );
        dialog.show();
        dialog.setBtnContent("取消", "确定");
        dialog.setMessage("是否退出登录？");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == cb_wifi_setting.getId()) {
            Settings.setUseWifi(isChecked);
        } else if (buttonView.getId() == cb_notify_setting.getId()) {
            Settings.setNotify(isChecked);
            // Turning notifications on registers with the push service and turning them off
            // unregisters, so the stored preference and the push registration change together.
            if (isChecked) {
                MiPushClient.registerPush(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
            } else {
                MiPushClient.unregisterPush(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLogin();
    }

    /**
     * Share content is read from the "collection" config JSON and parsed on every call. Modes map
     * as 0 Weibo, 1 WeChat, 2 Moments and 3 QQ, and any other mode does nothing.
     */
    private void getCollectionShare(int mode) {
        String str = Config.getString("collection");
        Conection c = GsonUtils.fromJson(str, Conection.class);
        Share share = c.getShare();

        switch (mode) {
            case 0:
                TelnetiaUtils.weiBoShare(this, share);
                break;
            case 1:
                TelnetiaUtils.weChatShare(this, share, true);
                break;
            case 2:
                TelnetiaUtils.momentShare(this, share);
                break;
            case 3:
                TelnetiaUtils.qqShare(this, share, true);
                break;
        }
    }

    /**
     * Each share callback passes its fixed mode number to getCollectionShare.
     */
    @Override
    public void toWeiBo(String content) {
        getCollectionShare(0);
    }

    @Override
    public void toWeChat(String content) {
        getCollectionShare(1);
    }

    @Override
    public void toMoment(String content) {
        getCollectionShare(2);
    }

    @Override
    public void toQQ(String content) {
        getCollectionShare(3);
    }


}
