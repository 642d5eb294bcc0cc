/*
 * Drives the sign-in screen: either a password login from the two text fields, or a third-party
 * login through ShareSDK for QQ, WeChat or Weibo, with both ending in the same mHttpListener. On
 * success it stores the login data in AppContext and requests the address list to cache a default
 * address. It then returns RESULT_OK and, if the starting intent carried an allowed target
 * activity intent, opens that activity. doLogin runs from initData and again when RegisterActivity
 * returns under request code 10001, so a caller or the register screen can supply phone and
 * password for an automatic login. isLogining and isOpenLogin are shared between the HTTP
 * callbacks, onResume and a delayed runnable to decide when the loading dialog may be hidden.
 */
package io.galvafen.telnetia.ui.activity.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.LoginData;
import io.galvafen.telnetia.dto.AddressListDTO;
import io.galvafen.telnetia.dto.LoginDTO;
import io.galvafen.telnetia.entity.Address;
import io.galvafen.telnetia.event.LoginSuccessEvent;
import io.galvafen.telnetia.module.AddressModule;
import io.galvafen.telnetia.module.UserModule;
import io.galvafen.library.BaseContext;
import io.galvafen.library.Config;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.http.api.HttpResponseListener;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.HashMap;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
        PlatformActionListener, TextView.OnEditorActionListener {
    private final Logger logger = LoggerFactory.getLogger(LoginActivity.class);

    /**
     * Clickable views registered in initListener; each id is handled by one branch of the switch
     * in onClick.
     */
    private View action_register;
    private View action_login;
    private View action_resetpwd;
    private View action_login_weibo;
    private View action_login_wx;
    private View action_login_qq;
    private View action_eye;
    private View action_account_clear;
    private View action_pwd_clear;

    private EditText et_account;
    private EditText et_pwd;
    private ImageView iv_eye;

    /**
     * Intent to open after a successful login; doLogin sets it only when the caller's
     * param_to_activity extra resolves to an activity in this package, otherwise it is null.
     */
    private Intent targetIntent = null;
    /**
     * True while the password is shown as plain text; hideShowPwd reads it and then flips it.
     */
    private boolean mbDisplayFlg = false;

    /**
     * True from a login request's onStart until its onFinish; stopDelayer reads it so it does not
     * hide the dialog while a request is running.
     */
    private boolean isLogining = false;
    /**
     * Set when a third-party authorize call is launched; onResume then schedules stopDelayer,
     * which clears it five seconds later.
     */
    private boolean isOpenLogin = false;
    /**
     * Shared by password login and all three open logins, so the success path is the same
     * whichever way the user signed in.
     */
    HttpResponseListener mHttpListener = new HttpResponseListener() {

        @Override
        public void onStart() {
            isLogining = true;
            // The open-login methods show their own dialog before authorizing, so this check
            // avoids stacking a second one.
            if (!UIHelper.isMeterLoading()) {
                UIHelper.showMaterLoading(LoginActivity.this, "正在登录中...");
            }
        }


        @Override
        public void onSuccess(HttpResponse response) {
            // Bus subscribers are notified before the response body is converted.
            BusProvider.getInstance().post(new LoginSuccessEvent());
            LoginDTO dto = response.convert(LoginDTO.class);
            LoginData loginData = dto.getResult();

            // The account field's current text is stored with the login data; after an open login
            // this is whatever the field holds, which may be empty.
            loginData.setLoginAccount(et_account.getText().toString());
            AppContext.me().setLoginData(loginData);
            // Requests the address list so a default address is cached; see getDefaultAddress.
            getDefaultAddress();
            setResult(Activity.RESULT_OK);
            // Only a target that passed ownActivityIntent is launched, with login_status set to
            // 101.
            if (null != targetIntent) {
                targetIntent.putExtra("login_status", 101);
                startActivity(targetIntent);
            }
            finish();
        }

        @Override
        public void onFinish() {
            // Clearing isLogining lets a pending stopDelayer, or the next login, see that no
            // request is in flight.
            UIHelper.hideMaterLoading();
            isLogining = false;
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 is the request code used when the register button starts RegisterActivity; on
        // RESULT_OK the result intent carries sign, pnum and pwd, which doLogin uses to log in.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10001) {
                doLogin(data);
            }
        }
        logger.d("onActivityResult" + " requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_login);
        AndroidUtils.setStatusTranslucent(this);
    }

    @Override
    protected void initView() {
        action_register = findViewById(R.id.action_register);
        action_login = findViewById(R.id.action_login);
        action_resetpwd = findViewById(R.id.action_resetpwd);
        action_login_weibo = findViewById(R.id.action_login_weibo);
        action_login_wx = findViewById(R.id.action_login_wx);
        action_login_qq = findViewById(R.id.action_login_qq);
        action_eye = findViewById(R.id.action_eye);
        action_account_clear = findViewById(R.id.action_account_clear);
        action_pwd_clear = findViewById(R.id.action_pwd_clear);
        et_account = (EditText) findViewById(R.id.et_account);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        iv_eye = (ImageView) findViewById(R.id.iv_eye);

    }

    @Override
    protected void initListener() {
        action_register.setOnClickListener(this);
        action_login.setOnClickListener(this);
        action_resetpwd.setOnClickListener(this);
        action_login_weibo.setOnClickListener(this);
        action_login_wx.setOnClickListener(this);
        action_login_qq.setOnClickListener(this);
        action_eye.setOnClickListener(this);
        action_account_clear.setOnClickListener(this);
        action_pwd_clear.setOnClickListener(this);
        // Only the password field reacts to the keyboard's Done action, through onEditorAction.
        et_pwd.setOnEditorActionListener(this);
    }

    @Override
    protected void initData() {
        // Lets a caller open this screen with credentials and a target intent and be logged in
        // without typing.
        doLogin(getIntent());
    }

    /**
     * Reads the given intent's extras. The target is kept only if it passes ownActivityIntent. An
     * automatic login runs when there is a target or a non-empty sign, and both pnum and pwd are
     * non-empty. Example: sign "regist" with pnum and pwd set fills both fields and calls login();
     * a target alone without credentials is only remembered.
     */
    private void doLogin(Intent intent) {
        // Reassigned on every call, so a register result without param_to_activity clears a target
        // that was set at creation.
        targetIntent = ownActivityIntent((Intent) intent.getParcelableExtra("param_to_activity"));
        String sign = intent.getStringExtra("sign");
        logger.d("sign = " + sign);
        if (targetIntent != null || !TextUtils.isEmpty(sign)) {
            String pnum = intent.getStringExtra("pnum");
            String pwd = intent.getStringExtra("pwd");
            if (!TextUtils.isEmpty(pnum) && !TextUtils.isEmpty(pwd)) {
                et_account.setText(pnum);
                et_pwd.setText(pwd);
                login();
            }
        }
        logger.d("target:" + targetIntent);
    }

    /**
     * Returns the intent only if it resolves to an activity inside this app's package. In that
     * case the component is pinned and any URI read/write grant flags are removed, so the extra
     * cannot make this screen open another app's activity or pass on URI access. Otherwise it
     * returns null.
     */
    private Intent ownActivityIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        ComponentName component = intent.resolveActivity(getPackageManager());
        if (component == null || !getPackageName().equals(component.getPackageName())) {
            return null;
        }
        // Pinning the resolved component keeps a later startActivity from resolving to a different
        // target.
        intent.setComponent(component);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        return intent;
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            login();
        }
        // Returning false leaves the editor's default handling of the action in place.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_eye:
                hideShowPwd();
                break;
            case R.id.action_pwd_clear:
                clearPwdText();
                break;
            case R.id.action_account_clear:
                clearPhoneText();
                break;
            case R.id.action_login:
                login();
                break;
            case R.id.action_resetpwd:
                startActivity(new Intent(this, ResetPwdActivity.class));
                break;
            case R.id.action_register:
                // sign=login makes RegisterActivity hand the credentials back through setResult
                // instead of starting a new LoginActivity; the result comes back to
                // onActivityResult with code 10001.
                Intent intent=new Intent(this, RegisterActivity.class);
                intent.putExtra("sign", "login");
                startActivityForResult(intent, 10001);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Follows the same steps as loginWX and loginWeibo. It shows the dialog, removes cookies and
     * any stored platform account so authorization starts fresh, then authorizes. The result
     * arrives in onComplete, onError or onCancel.
     */
    private void loginQQ() {
        UIHelper.showMaterLoading(this, "正在使用QQ登录...");
        ShareSDK.removeCookieOnAuthorize(true);//删除cookie
        Platform platform = ShareSDK.getPlatform(this, QQ.NAME);
        platform.setPlatformActionListener(this);
        platform.removeAccount(true);
        platform.SSOSetting(false);
        platform.authorize();
        // Read in onResume: when the user comes back to this screen, stopDelayer is scheduled to
        // hide a dialog that may still be showing.
        isOpenLogin = true;
    }

    private void loginWX() {
        UIHelper.showMaterLoading(this, "正在使用微信登录...");
        ShareSDK.removeCookieOnAuthorize(true);//删除cookie
        Platform platform = ShareSDK.getPlatform(this, Wechat.NAME);
        platform.setPlatformActionListener(this);
        platform.removeAccount(true);
        platform.SSOSetting(false);
        platform.authorize();
        isOpenLogin = true;
    }

    private void loginWeibo() {
        UIHelper.showMaterLoading(this, "正在使用微博登录...");
        ShareSDK.removeCookieOnAuthorize(true);//删除cookie
        Platform platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        platform.setPlatformActionListener(this);
        platform.removeAccount(true);
        platform.SSOSetting(false);
        platform.authorize();
        isOpenLogin = true;
    }

    /**
     * Checks the account first and then the password, toasting only the first empty one, before
     * sending the request through mHttpListener.
     */
    private void login() {
        String account = et_account.getText().toString();
        String pwd = et_pwd.getText().toString();
        if (StringUtils.isEmpty(account)) {
            UIHelper.toastMessageMiddle(this, "账号不能为空");
            return;
        }
        if (StringUtils.isEmpty(pwd)) {
            UIHelper.toastMessageMiddle(this, "密码不能为空");
            return;
        }
        UserModule.login(account, pwd, mHttpListener);
    }

    /**
     * Five seconds after the screen resumes from an open login, hides the dialog unless a login
     * request is in flight. It also clears isOpenLogin so later resumes do not schedule it again.
     */
    private void stopDelayer() {
        getAppContext();
        BaseContext.me().handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isLogining) {
                    UIHelper.hideMaterLoading();
                }
                isOpenLogin = false;
            }
        }, 5000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isOpenLogin) {
            stopDelayer();
        }
    }

    @Override
    public void onComplete(final Platform platform, int action, HashMap<String, Object> hashMap) {
        logger.d("SDKLogin " + platform.getName() + " " + action + " " + hashMap);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String platformName = platform.getName();
                PlatformDb db = platform.getDb();
                String id = db.getUserId();
                String name = db.getUserName();
                logger.d("SDKLogin " + platformName + " " + id + " " + name);
                if (StringUtils.equals(platformName, SinaWeibo.NAME)) {
                    UserModule.openLogin(id, "sina", name, mHttpListener);
                } else if (StringUtils.equals(platformName, Wechat.NAME)) {
                    UserModule.openLogin(id, "wechat", name, mHttpListener);
                } else if (StringUtils.equals(platformName, QQ.NAME)) {
                    UserModule.openLogin(id, "qzone", name, mHttpListener);
                }
            }
        });
    }

    @Override
    public void onError(Platform platform, int action, final Throwable throwable) {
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
        logger.d("SDKLogin " + action);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIHelper.hideMaterLoading();
            }
        });
    }

    /**
     * Downloads the address list and picks a default. The first address flagged as default is
     * written as JSON under the default_address_cache config key. If none is flagged, the first
     * entry becomes AppContext's default address, and a null list clears AppContext's address
     * info. Example: flags [false, true] stop the loop at index 1 and cache the second address;
     * flags [false, false] leave index at 2, equal to the size, so the first is used. An empty
     * list changes nothing.
     */
    public void getDefaultAddress() {
        AddressModule.getAddressList(new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                AddressListDTO addressListDTO = GsonUtils.fromJson(response, AddressListDTO.class);
                List<Address> addressList = addressListDTO.getResult();
                if (addressList != null) {
                    // Counts the addresses checked; it equals the list size only when the loop ran
                    // to the end without a break.
                    int index = 0;
                    for (Address address : addressList) {
                        if (address.isDefault()) {
                            Config.putString("default_address_cache", GsonUtils.toJson(address));
                            break;
                        }
                        index++;
                    }
                    // no address marked as default: fall back to the first one
                    if (index == addressList.size() && !addressList.isEmpty()) {
                        AppContext.me().setDefaultAddress(addressList.get(0));
                    }

                } else {
                    AppContext.me().cleanAddressInfo();
                }
            }

            @Override
            public void onFinish() {
                UIHelper.hideMaterLoading();
            }
        });
    }

    private void clearPwdText() {
        et_pwd.setText("");
    }

    private void clearPhoneText() {
        et_account.setText("");
    }

    /**
     * Switches between plain and masked password display and swaps the eye icon. The cursor is
     * then placed after the last character so typing continues at the end.
     */
    private void hideShowPwd() {
        if (!mbDisplayFlg) {
            et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            iv_eye.setBackgroundResource(R.drawable.ic_input_eye_on);
        } else {
            et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            iv_eye.setBackgroundResource(R.drawable.ic_input_eye_hide);
        }
        mbDisplayFlg = !mbDisplayFlg;
        et_pwd.setSelection(et_pwd.getText().length());
        et_pwd.postInvalidate();
    }
}
