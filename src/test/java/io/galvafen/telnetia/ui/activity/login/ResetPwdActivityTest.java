/*
 * Tests the SMS password reset opened from the login screen's reset link. A member is registered
 * directly on the backend, and the reset screen asks for a code. Either the code read from the
 * backend's log or a deliberately wrong one is then submitted. The result is checked by logging in
 * straight against the backend with Accounts.loginError, where 0 means accepted.
 */
package io.galvafen.telnetia.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.galvafen.telnetia.R;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {

    @Before
    public void startBackend() {
        Accounts.startBackend();
    }

    /** The reset screen as the login screen's "forgot password" opens it. */
    private ResetPwdActivity openFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.action_resetpwd).performClick();
        // Building from the intent the login screen started keeps whatever extras it passes to the
        // reset screen.
        return Robolectric.buildActivity(ResetPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private void askForCode(ResetPwdActivity reset, String phone) {
        ((EditText) reset.findViewById(R.id.et_phone)).setText(phone);
        reset.findViewById(R.id.action_send_email).performClick();
        // Waiting for the toast puts the code in the backend's log before codeSentTo reads it.
        Accounts.waitForToast("发送成功");
    }

    @Test
    public void resetBySmsCodeSetsTheNewPassword() {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret1");
        ResetPwdActivity reset = openFromLogin();
        askForCode(reset, phone);
        ((EditText) reset.findViewById(R.id.et_pwd)).setText("secret2");
        ((EditText) reset.findViewById(R.id.et_code)).setText(Accounts.codeSentTo(phone));
        reset.findViewById(R.id.action_sure).performClick();
        Accounts.waitForToast("重置成功");
        // One second of idling lets the screen close after the success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(reset.isFinishing());

        assertEquals(0, Accounts.loginError(phone, "secret2"));
        // The old password now gets error code 1 from the backend.
        assertEquals(1, Accounts.loginError(phone, "secret1"));
    }

    @Test
    public void wrongSmsCodeKeepsTheOldPassword() {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret1");
        ResetPwdActivity reset = openFromLogin();
        askForCode(reset, phone);
        ((EditText) reset.findViewById(R.id.et_pwd)).setText("secret2");
        ((EditText) reset.findViewById(R.id.et_code)).setText(Accounts.codeSentTo(phone).equals("000000") ? "111111" : "000000");
        reset.findViewById(R.id.action_sure).performClick();
        Accounts.waitForToast("验证码错误或已过期");
        assertFalse(reset.isFinishing());
        // Error code 0 for the old password shows the refused reset changed nothing.
        assertEquals(0, Accounts.loginError(phone, "secret1"));
    }
}
