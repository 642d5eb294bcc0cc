/*
 * Shows the invite-reward page in the inherited web view and lets the page's script start sharing.
 * On every resume, a logged-in user's page address is rebuilt from the member ID plus an MD5
 * digest, then loaded. The page calls invite through the bridge registered as
 * "JavaScriptInterface". The payload is stored in strResponse and a ShareDialog is shown on the
 * main thread. The dialog's four callbacks then parse the stored payload into a ShareResult and
 * pass it to the matching TelnetiaUtils share method.
 */
package io.galvafen.telnetia.ui.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.bean.LoginData;
import io.galvafen.telnetia.dto.ShareWorkDTO;
import io.galvafen.telnetia.ui.dialog.ShareDialog;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.telnetia.util.Md5Util;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.security.NoSuchAlgorithmException;

/**
 * 邀请有奖
 */
public class YqMainActivity extends BaseWebActivity implements ShareDialog.ShareDialogListener{

    private static final Logger logger = LoggerFactory.getLogger(YqMainActivity.class);
        /**
         * Holds the latest JSON payload from the page. Each invite call overwrites it, and
         * toShareInvite reads it when the user picks a target.
         */
        private String strResponse;

    @Override
    protected void initData() {
        // The bridge is registered here, before loadUrl runs in onResume, so the page's script can
        // call invite from its first load.
        web_view.addJavascriptInterface(new MyGetShareUrl(this), "JavaScriptInterface");
        tv_title.setText("邀请有奖");
        if(!AppContext.me().isLogined()) {
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The page reloads on every resume, so a user who logs in elsewhere and comes back sees
        // it; logged-out users get no load at all.
        loadUrl();
    }



    private void loadUrl() {
        try {
            if(AppContext.me().isLogined()) {
                LoginData loginData = AppContext.me().getLoginData();
                logger.d("当前登录用户ID = " + loginData.getAccountinfo().getId());
                String url = getRequestUrl("http://www.printshop.example/index.php/invite-app-", loginData.getAccountinfo().getId());
                web_view.loadUrl(url);
            }
        } catch (NoSuchAlgorithmException e) {
            logger.e("ResourceActivity---->NoSuchAlgorithmException = " + e.getMessage());
        }
    }

    // Invite page URL: <base><memberId>-<md5(memberId + salt)>.html
    private String getRequestUrl(String url, String memberId) throws NoSuchAlgorithmException {
        StringBuilder sUrl = new StringBuilder(url);
        sUrl.append(memberId);
        // The digest covers the member ID joined to a fixed suffix, so the same ID always produces
        // the same page address.
        sUrl.append("-").append(Md5Util.getMD5(memberId + "INVITE_SALT_PLACEHOLDER")).append(".html");
        return sUrl.toString();
    }

    private void shareInvite(final Activity context, String response){
        strResponse=response;
        // Methods marked @JavascriptInterface run on a WebView background thread, so showing the
        // dialog is posted to the main looper, where UI work must happen.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ShareDialog shareDialog = new ShareDialog(context,false,YqMainActivity.this);
                shareDialog.show();
            }
        });
    }
    private void toShareInvite(int mode){
        // The stored payload is parsed straight into ShareResult, unlike the settings screen,
        // which takes the result out of a ShareWorkDTO. Mode indices 0 to 3 come from the four
        // dialog callbacks below.
        ShareWorkDTO.ShareResult shareResult=GsonUtils.fromJson(strResponse, ShareWorkDTO.ShareResult.class);
        switch (mode){
            case 0:
                //微博
                TelnetiaUtils.weiBoShare(YqMainActivity.this,shareResult);
                break;
            case 1:
                //微信
                TelnetiaUtils.weChatShare(YqMainActivity.this,shareResult,true);
                break;
            case 2:
                //朋友圈
                TelnetiaUtils.momentShare(YqMainActivity.this,shareResult);
                break;
            case 3:
                //QQ
                TelnetiaUtils.qqShare(YqMainActivity.this,shareResult,true);
                break;
        }
    }

    @Override
    public void toWeiBo(String content) {
        toShareInvite(0);
    }

    @Override
    public void toWeChat(String content) {
        toShareInvite(1);
    }

    @Override
    public void toMoment(String cotent) {
        toShareInvite(2);
    }

    @Override
    public void toQQ(String cotent) {
        toShareInvite(3);
    }


    public class MyGetShareUrl {
        private Activity context;
        public MyGetShareUrl(Activity context){
            this.context=context;
        }
        @JavascriptInterface
        public void invite(String response){
            logger.d("获取到分享链接 = " + response);
            // An empty payload stops here with a toast, so strResponse keeps whatever value it had
            // before.
            if(StringUtils.isEmpty(response)){
                UIHelper.toastMessage(YqMainActivity.this, "获取分享数据失败");
                return;
            }
            shareInvite(context,response);
        }
    }

}
