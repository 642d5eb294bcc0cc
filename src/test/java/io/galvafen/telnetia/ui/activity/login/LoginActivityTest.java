/*
 * Exercises LoginActivity against the backend. It covers a password login opened from the main
 * screen's menu, a wrong password, empty fields, and the platforms in PLATFORMS through ShareSDK's
 * authorize accounts. Members are made directly on the backend with fresh numbers from
 * Accounts.newPhone, so tests in one JVM never share an account. After each test, the platform
 * accounts set through ShareSDK.setAuthorizeAccount are reset, so one test's authorization cannot
 * carry into the next.
 */
package io.galvafen.telnetia.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.ui.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Order matters: entry i pairs with the i-th button id in the social login test.
     */
    private static final String[] PLATFORMS = {QQ.NAME, Wechat.NAME, SinaWeibo.NAME};

    @Before
    public void startBackend() {
        Accounts.startBackend();
    }

    @After
    public void forgetPlatformAccounts() {
        // Runs after every test, failed ones included, once for each entry of PLATFORMS.
        for (String platform : PLATFORMS) {
            ShareSDK.setAuthorizeAccount(platform, null, null);
        }
    }

    @Test
    public void loginFromMenuOpensTargetAndMenuShowsAccountAndBalance() {
        String phone = Accounts.newPhone();
        // The address is added before logging in, so the default address the app loads after login
        // can be checked by its street.
        Accounts.addAddress(Accounts.register(phone, "secret1"), "体育西路1号");
        ActivityController<MainActivity> mainController = Accounts.openMainScreen();
        MainActivity main = mainController.get();
        main.findViewById(R.id.action_login).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The main screen is paused and stopped while the login screen is on top; it is restarted
        // further down with the login's target intent.
        mainController.pause().stop();
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret1");
        login.findViewById(R.id.action_login).performClick();
        Accounts.waitFor("the login", login::isFinishing);

        assertEquals(phone, AppContext.me().getLoginData().getLoginAccount());
        Accounts.waitFor("the default address", () -> AppContext.me().getDefaultAddress() != null);
        assertEquals("体育西路1号", AppContext.me().getDefaultAddress().getShipAddr());
        Intent target = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        // The login screen must ask for MainActivity with login_status 101; a missing extra would
        // read as 0 and fail.
        assertEquals(101, target.getIntExtra("login_status", 0));
        // MainActivity is singleTask: the target comes back to it as a new intent
        mainController.newIntent(target).restart().resume();
        // The toast is checked only after the new intent has been delivered and the activity
        // resumed.
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        final TextView balance = (TextView) main.findViewById(R.id.tv_balance);
        // Waiting for the exact text 0.00 keeps the check from reading the balance before the
        // reply has arrived.
        Accounts.waitFor("the balance", () -> "0.00".equals(balance.getText().toString()));
        assertEquals(phone, ((TextView) main.findViewById(R.id.tv_account)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_user_info).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_login).getVisibility());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStaysLoggedOut() {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret2");
        login.findViewById(R.id.action_login).performClick();
        Accounts.waitForToast("账号或密码错误");
        assertFalse(login.isFinishing());
        assertFalse(AppContext.me().isLogined());
    }

    @Test
    public void emptyAccountOrPasswordIsRefusedBeforeSending() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.action_login).performClick();
        // With both fields empty the account check fires first; once the account is filled, the
        // password check fires. Both toasts appear without any wait.
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_account)).setText(Accounts.newPhone());
        login.findViewById(R.id.action_login).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqWechatAndWeiboAuthorizationsLogIn() {
        int[] buttons = {R.id.action_login_qq, R.id.action_login_wx, R.id.action_login_weibo};
        for (int i = 0; i < PLATFORMS.length; i++) {
            // Clearing the login data makes each pass start logged out, so isLogined proves that
            // platform's own login.
            AppContext.me().setLoginData(null);
            String nickname = PLATFORMS[i] + " user " + Accounts.newPhone();
            // The uid and nickname each get a fresh number, so every pass uses an account no
            // earlier pass has used.
            ShareSDK.setAuthorizeAccount(PLATFORMS[i], "uid" + Accounts.newPhone(), nickname);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(buttons[i]).performClick();
            Accounts.waitFor(PLATFORMS[i] + " login", login::isFinishing);
            assertTrue(AppContext.me().isLogined());
            // The logged-in member's name must be the nickname the platform account was given.
            assertEquals(nickname, AppContext.me().getLoginData().getAccountinfo().getName());
        }
    }

    @Test
    public void failedAuthorizationShowsItsMessage() {
        // No platform account is set here, and each of the two buttons must end with its own
        // failure toast, leaving the app logged out.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.action_login_wx).performClick();
        Accounts.waitForToast("请安装微信客户端！");
        login.findViewById(R.id.action_login_qq).performClick();
        Accounts.waitForToast("登录失败！");
        assertFalse(AppContext.me().isLogined());
    }
}
