/*
 * Drives a login screen that takes a phone number and an SMS code, with Weibo, WeChat and QQ
 * authorization through ShareSDK as alternatives. Views are bound in initView and wired in
 * initListener. initData then passes the launching intent to doLogin, which can fill in the fields
 * and submit them. login validates the input and calls RequestData.usrelogin with the shared
 * httpResponseYZListener. On success that listener stores the Login data, syncs the Youzan token,
 * registers MiPush, posts a LoginEvent and finishes. isLogining and isOpenLogin are shared by that
 * listener, the social-login methods and onResume so that the loading dialog gets closed after
 * returning from an authorization screen.
 */
package io.telnetia.jianyin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;

import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.http.api.HttpResponseYZListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;
import io.telnetia.jianyin.AppContext;
import io.telnetia.jianyin.R;
import io.telnetia.jianyin.dto.LoginDTO;
import io.telnetia.jianyin.entity.Login;
import io.telnetia.jianyin.event.LoginEvent;
import io.telnetia.jianyin.rquest.RequestData;

import java.util.HashMap;

/**
 * Description:登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener, TextView.OnEditorActionListener {

    private final Logger   logger       = LoggerFactory.getLogger(LoginActivity.class);

    private View           action_register;
    private View           action_login;
    private View    action_resetpwd;

    private View           action_login_weibo;
    private View           action_login_wx;
    private View           action_login_qq;

    private EditText       et_account;
    private View           action_account_clear;

    private Button         action_send_code;
    private EditText       et_code;

    /**
     * Runs the 60-second resend countdown on the send-code button. It stays null until a code is
     * sent successfully, and it is cancelled both in restSendCode and in onDestroy.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Set from the "param_to_activity" extra in doLogin, where a non-null value is one of the two
     * conditions that allow auto-login; otherwise it is only logged.
     */
    private Intent         targetIntent = null;

    /**
     * True between onStart and onFinish of the login request; stopDelayer checks it so it does not
     * hide the loading dialog while a request is running.
     */
    private boolean        isLogining   = false;
    /**
     * Set when a social authorization starts; onResume uses it to schedule stopDelayer, which
     * clears it again after 5 seconds.
     */
    private boolean        isOpenLogin  = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 10001 is handled. Its data intent goes
        // through the same auto-login path as the launching intent, so it needs pnum and pwd plus
        // either param_to_activity or sign.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10001) { // login result
                doLogin(data);
            }
        }
        logger.d("onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_login);
        // 状态栏透明
        AndroidUtils.setStatusTranslucent(LoginActivity.this);

    }

    @Override
    protected void initView() {
        action_register = findViewById(R.id.action_register);
        action_login = findViewById(R.id.action_login);
        action_resetpwd = findViewById(R.id.action_resetpwd);

        action_login_weibo = findViewById(R.id.action_login_weibo);
        action_login_wx = findViewById(R.id.action_login_wx);
        action_login_qq = findViewById(R.id.action_login_qq);

        action_account_clear = findViewById(R.id.action_account_clear);
        et_account = (EditText) findViewById(R.id.et_account);

        action_send_code = (Button) findViewById(R.id.action_send_code);
        et_code = (EditText) findViewById(R.id.et_code);

    }

    @Override
    protected void initListener() {
        action_register.setOnClickListener(this);
        action_login.setOnClickListener(this);
        action_resetpwd.setOnClickListener(this);

        action_login_weibo.setOnClickListener(this);
        action_login_wx.setOnClickListener(this);
        action_login_qq.setOnClickListener(this);

        action_account_clear.setOnClickListener(this);
        action_send_code.setOnClickListener(this);
        et_code.setOnEditorActionListener(this);

    }

    @Override
    protected void initData() {
        doLogin(getIntent());
    }

    /**
     * Auto-login runs only when the intent carries a parcelable "param_to_activity" or a non-empty
     * "sign", and both "pnum" and "pwd" are non-empty. The values go into the two fields, so
     * login() applies the same checks as a manual attempt. For example, sign="x" with an empty pwd
     * returns without filling anything. targetIntent is overwritten on every call, possibly with
     * null.
     */
    private void doLogin(Intent intent) {
        targetIntent = intent.getParcelableExtra("param_to_activity");
        String sign = intent.getStringExtra("sign");
        // 如果需要登陆，登陆直接来这边
        if (targetIntent != null || !TextUtils.isEmpty(sign)) {
            String pnum = intent.getStringExtra("pnum");
            String pwd = intent.getStringExtra("pwd");
            if (TextUtils.isEmpty(pnum) || TextUtils.isEmpty(pwd)) {
                return;
            }

            et_account.setText(pnum);
            et_code.setText(pwd);

            login();
        }
        logger.d("target:" + targetIntent);
    }

    /**
     * Shared by every call to login(), whether it comes from the login button, the IME Done key or
     * doLogin.
     */
    HttpResponseYZListener httpResponseYZListener = new HttpResponseYZListener() {

        @Override
        public void onStart() {
            isLogining = true;
            // Skips opening a second dialog when one is already showing, such as one left open by
            // a social-login method.
            if (!UIHelper.isMeterLoading()) {
                UIHelper.showMaterLoading(LoginActivity.this, "正在登录中...");
            };
        }

        @Override
        public void onSuccess(HttpResponse response) {
            // The response body is parsed as LoginDTO and its data is stored in AppContext first;
            // the Youzan and hc_cloud sections are then read from it without null checks.
            Login login = GsonUtils.fromJson(response.getResponse(), LoginDTO.class).getData();
            AppContext.me().setLoginData(login);

            //使用access token同步登录状态
            YouzanToken youzanToken = new YouzanToken();
            youzanToken.setAccessToken(login.getYouzan().getAccess_token()); // access token

            youzanToken.setCookieKey(login.getYouzan().getCookie_key()); // cookie_key
            youzanToken.setCookieValue(login.getYouzan().getCookie_value()); // cookie_value
            // Hands the access token and cookie key/value pair to YouzanSDK.sync so the Youzan
            // session follows this login.
            YouzanSDK.sync(AppContext.me(), youzanToken);

            //注册小米推送；
            MiPushClient.setAlias(LoginActivity.this, login.getHc_cloud().getGlobal_user_id() , null); //设置别名
            // Together with the alias set just above, this registers the hc_cloud global user id
            // as the MiPush user account.
            MiPushClient.setUserAccount(LoginActivity.this, login.getHc_cloud().getGlobal_user_id(), null);//设置Account

            // Subscribers receive the LoginEvent before this screen closes.
            BusProvider.getInstance().post(new LoginEvent());
            finish();
        }

        @Override
        public void onFinish() {
            // Closes the dialog opened in onStart and clears isLogining, which lets stopDelayer
            // hide dialogs again.
            UIHelper.hideMaterLoading();
            isLogining = false;
        }
    };

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        //根据actionId来判断点了哪个键
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            login();
        }
        // Returning false leaves the key event unconsumed after login() has been attempted.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_account_clear:
                clearPhoneText();
                break;
            case R.id.action_send_code:
                sendCode();
                break;
            case R.id.action_login:
                login();
                break;
            case R.id.action_login_weibo:
                loginWeibo();
                break;
            case R.id.action_login_wx:
                loginWX();
                break;
            case R.id.action_login_qq:
                loginQQ();
                break;
        }
    }

    /**
     * Applies the same empty and format checks as login(). The button is disabled in onStart and
     * re-enabled only through restSendCode, either on failure or when the countdown ends, so
     * repeated taps cannot send duplicate requests.
     */
    private void sendCode() {
        final String phone = et_account.getText().toString();

        if (StringUtils.isEmpty(phone)) {
            UIHelper.toastMessageMiddle(this, "手机号不能为空");
            return;
        } else if (!StringUtils.isPhoneNumberValid(phone)) {
            UIHelper.toastMessageMiddle(this, "手机号输入错误");
            return;
        } else {
            RequestData.sendCode(phone, new HttpResponseYZListener() {
                @Override
                public void onStart() {
                    super.onStart();
                    action_send_code.setEnabled(false);
                }

                @Override
                public void onSuccess(HttpResponse response) {
                    logger.d("response：" + response);
                    UIHelper.toastMessageMiddle(getAppContext(), "发送成功");

                    // The label starts at 60, and each one-second tick shows the whole seconds
                    // left; for example, 42,600 ms remaining displays 42.
                    action_send_code.setText(getString(R.string.sent_sms_code, 60));

                    mCountDownTimer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            action_send_code.setText(getString(R.string.sent_sms_code, millisUntilFinished / 1000));
                        }

                        @Override
                        public void onFinish() {
                            restSendCode();
                        }
                    }.start();

                }

                @Override
                public void onFailure(HttpError error) {
                    super.onFailure(error);
                    restSendCode();
                }
            });
        }
    }

    /**
     * Cancels any running countdown before restoring the default label and enabling the button, so
     * a pending tick cannot overwrite the restored text.
     */
    private void restSendCode() {

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        action_send_code.setText(getString(R.string.send_sms_code));
        action_send_code.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks no longer touch the button once the activity is
        // destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    // QQ登录
    private void loginQQ() {
        // All three social-login methods follow the same steps. Each shows a dialog, removes
        // cookies and the stored account so authorization starts afresh, passes false to
        // SSOSetting, calls authorize() with this activity as the listener and sets isOpenLogin.
        UIHelper.showMaterLoading(this, "正在使用QQ登录...");
        ShareSDK.removeCookieOnAuthorize(true);
        Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
        qq.setPlatformActionListener(this);
        qq.removeAccount(true);
        qq.SSOSetting(false);
        qq.authorize();
        isOpenLogin = true;
    }

    // 微信登录
    private void loginWX() {
        // The local variable is named qq but holds the WeChat platform; a missing WeChat client is
        // reported to onError as WechatClientNotExistException.
        UIHelper.showMaterLoading(this, "正在使用微信登录...");
        ShareSDK.removeCookieOnAuthorize(true);
        Platform qq = ShareSDK.getPlatform(this, Wechat.NAME);
        qq.setPlatformActionListener(this);
        qq.removeAccount(true);
        qq.SSOSetting(false);
        qq.authorize();
        isOpenLogin = true;
    }

    // 微博登录
    private void loginWeibo() {
        UIHelper.showMaterLoading(this, "正在使用微博登录...");
        ShareSDK.removeCookieOnAuthorize(true);
        Platform qq = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        qq.setPlatformActionListener(this);
        qq.removeAccount(true);
        qq.SSOSetting(false);
        qq.authorize();
        isOpenLogin = true;
    }

    /**
     * Checks run in order: empty account, invalid phone format, empty code. The first failure
     * shows a toast and nothing is sent, and the code is checked only for emptiness.
     */
    private void login() {
        String account = et_account.getText().toString();
        String code = et_code.getText().toString();

        if (StringUtils.isEmpty(account)) {
            UIHelper.toastMessageMiddle(this, "手机号不能为空");
            return;
        } else if (!StringUtils.isPhoneNumberValid(account)) {
            UIHelper.toastMessageMiddle(this, "手机号输入错误");
            return;
        } else if (StringUtils.isEmpty(code)) {
            UIHelper.toastMessageMiddle(this, "验证码不能为空");
            return;
        } else {
            RequestData.usrelogin(account, code, this, httpResponseYZListener);
        }
    }

    /**
     * Posted on the AppContext handler. After 5 seconds it hides the loading dialog unless a login
     * request is in progress, and it always clears isOpenLogin. This covers the user coming back
     * from an authorization screen with the back key.
     */
    private void stopDelayer() {
        getAppContext().me().handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isLogining) { // 未在登录中；
                    UIHelper.hideMaterLoading();
                }
                isOpenLogin = false;
            }
        }, 5000);// 延迟5秒，点返回时；
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume fires when the user returns from the authorization screen, so the delayed
        // cleanup is only scheduled after a social login has started.
        if (isOpenLogin) {
            stopDelayer();
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Only logs the platform name, the action code and the result map.
        logger.d("SDKLogin " + platform.getName() + " " + i + " " + hashMap);
    }

    @Override
    public void onError(Platform platform, int action, final Throwable throwable) {
        // The callback is moved to the UI thread before it shows toasts or hides the dialog. A
        // missing WeChat client gets its own message, and every other error shows a generic
        // failure.
        logger.w("SDKLogin " + action, throwable);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (throwable instanceof WechatClientNotExistException) {
                    UIHelper.toastMessageMiddle(getAppContext(), "请安装微信客户端！");
                } else {
                    UIHelper.toastMessageMiddle(getAppContext(), "登录失败！");
                }
                UIHelper.hideMaterLoading();
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Only hides the dialog on the UI thread; isOpenLogin is left for stopDelayer to clear.
        logger.d("SDKLogin " + action);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIHelper.hideMaterLoading();
            }
        });
    }

    /**
     * Empties only the phone field; the code field keeps its text.
     */
    private void clearPhoneText() {
        et_account.setText("");
    }

}
