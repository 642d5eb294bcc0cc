/*
 * Covers RegisterActivity. It runs the full SMS-code sign-up, opened either on its own or for a
 * result from the login screen, and checks that a bad phone number and a wrong code are refused.
 * Both success paths end with LoginActivity logging the new member in: either one the register
 * screen starts or the one that receives its result. The shared register helper reads the SMS code
 * from the backend's log, so it first waits for the send toast.
 */
package io.galvafen.telnetia.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void startBackend() {
        Accounts.startBackend();
    }

    private RegisterActivity open(Intent intent) {
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    /** Fills the form, asks for the SMS code, types it in and registers. */
    private void register(RegisterActivity register, String phone, String password) {
        ((EditText) register.findViewById(R.id.et_phone)).setText(phone);
        // The send-code button has the id action_send_email on this screen as well.
        register.findViewById(R.id.action_send_email).performClick();
        Accounts.waitForToast("发送成功");
        ((EditText) register.findViewById(R.id.et_pwd)).setText(password);
        ((EditText) register.findViewById(R.id.et_code)).setText(Accounts.codeSentTo(phone));
        register.findViewById(R.id.action_register).performClick();
        Accounts.waitFor("the registration", register::isFinishing);
        // The success toast is read only once the screen is finishing, as the latest toast shown.
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registeringFromTheMenuLogsTheNewMemberIn() {
        String phone = Accounts.newPhone();
        RegisterActivity register = open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        register(register, phone, "secret1");

        // Opened on its own, the register screen starts LoginActivity itself. Building that
        // activity from the intent lets it log the new member in with no input.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(register).getNextStartedActivity()).setup().get();
        Accounts.waitFor("the automatic login", login::isFinishing);
        assertTrue(AppContext.me().isLogined());
        assertEquals(phone, AppContext.me().getLoginData().getLoginAccount());
    }

    @Test
    public void registeringFromTheLoginScreenReturnsThereAndLogsIn() {
        String phone = Accounts.newPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.action_register).performClick();
        // The login screen starts registration for a result, and the request's intent is kept to
        // deliver that result back.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = open(request.intent);
        register(register, phone, "secret1");

        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The register screen's result intent is handed to the login screen with receiveResult;
        // the login screen then logs in and closes.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        Accounts.waitFor("the login", login::isFinishing);
        assertEquals(phone, AppContext.me().getLoginData().getLoginAccount());
    }

    @Test
    public void emptyOrMalformedPhoneNumberGetsNoCode() {
        RegisterActivity register = open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        register.findViewById(R.id.action_send_email).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.et_phone)).setText("12345");
        register.findViewById(R.id.action_send_email).performClick();
        Accounts.waitForToast("手机号格式不正确");
        assertTrue(register.findViewById(R.id.action_send_email).isEnabled());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        String phone = Accounts.newPhone();
        RegisterActivity register = open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        ((EditText) register.findViewById(R.id.et_phone)).setText(phone);
        register.findViewById(R.id.action_send_email).performClick();
        Accounts.waitForToast("发送成功");
        // Picks a six-digit code that is certain to differ from the one sent: 111111 if the real
        // code is 000000, else 000000.
        String wrong = Accounts.codeSentTo(phone).equals("000000") ? "111111" : "000000";
        ((EditText) register.findViewById(R.id.et_pwd)).setText("secret1");
        ((EditText) register.findViewById(R.id.et_code)).setText(wrong);
        register.findViewById(R.id.action_register).performClick();
        Accounts.waitForToast("验证码错误或已过期");
        // The register screen must stay open and the app must stay logged out.
        assertFalse(register.isFinishing());
        assertFalse(AppContext.me().isLogined());
    }
}
