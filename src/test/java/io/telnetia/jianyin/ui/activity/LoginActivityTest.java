/*
 * Exercises LoginActivity against the backend started in open(), whose SMS codes Screens.smsCode
 * reads back. The @Before method gives each test a fresh activity. sendCode takes a number unused
 * elsewhere in the JVM, requests a code and waits for the screen's success toast. The login tests
 * then enter the real code, a wrong code, or submit through the keyboard's done action. The
 * validation test does not wait, because its toasts are already shown when the click returns.
 */
package io.telnetia.jianyin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.telnetia.jianyin.AppContext;
import io.telnetia.jianyin.R;
import io.telnetia.jianyin.Screens;

/**
 * Login with a phone number and an SMS code; the mistakes the screen and the backend check for.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Rebuilt before every test, so countdown state from one test does not carry into the next.
     */
    private LoginActivity login;

    @Before
    public void open() {
        io.galvafen.telnetia.Backend.start();
        login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
    }

    /**
     * Sets the text directly, and no key events are sent.
     */
    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /** Asks for a code for a new number and waits until the screen has its answer; returns the number. */
    private String sendCode() throws Exception {
        // The number is unique within the JVM, so an SMS recorded for an earlier number cannot be
        // read by mistake.
        String phone = Screens.newPhone();
        type(R.id.et_account, phone);
        login.findViewById(R.id.action_send_code).performClick();
        Screens.waitFor("the code to be sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "发送成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        return phone;
    }

    @Test
    public void logsInWithTheCodeFromTheSms() throws Exception {
        final String phone = sendCode();
        Button send = (Button) login.findViewById(R.id.action_send_code);
        // Right after a send the button is disabled and its text starts the countdown at 60
        // seconds.
        assertFalse("no second code during the countdown", send.isEnabled());
        assertEquals("60秒后重发", send.getText().toString());

        type(R.id.et_code, Screens.smsCode(phone));
        login.findViewById(R.id.action_login).performClick();
        Screens.waitFor("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertTrue(AppContext.me().isLogined());
        // The stored mobile must equal the number typed, which ties the session to this login.
        assertEquals(phone, AppContext.me().getLoginData().getHc_cloud().getMobile());
    }

    @Test
    public void doneOnTheKeyboardLogsIn() throws Exception {
        String phone = sendCode();
        type(R.id.et_code, Screens.smsCode(phone));
        ((EditText) login.findViewById(R.id.et_code)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.waitFor("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertTrue(AppContext.me().isLogined());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        final String phone = sendCode();
        String code = Screens.smsCode(phone);
        // Chooses a six-digit code that always differs from the real one: 000000 unless that is
        // the real code, and 111111 otherwise.
        type(R.id.et_code, code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.action_login).performClick();
        Screens.waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the refusal the screen stays open and no session exists.
        assertFalse(login.isFinishing());
        assertFalse(AppContext.me().isLogined());
    }

    @Test
    public void theNumberIsCheckedBeforeAnythingIsSent() {
        // An empty number is refused first. A five-digit number is then refused as malformed, with
        // no SMS recorded for it. Last, a valid number with no code is refused at login.
        login.findViewById(R.id.action_send_code).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(R.id.et_account, "12345");
        login.findViewById(R.id.action_send_code).performClick();
        assertEquals("手机号输入错误", ShadowToast.getTextOfLatestToast());
        assertNull(backend.Jianyin.lastSms("12345"));
        type(R.id.et_account, Screens.newPhone());
        login.findViewById(R.id.action_login).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
    }
}
