/*
 * Drives the e-mail password reset. EmailPwdActivity is reached from ResetPwdActivity's e-mail
 * link and asks the backend for a code. With the code that Accounts.codeSentTo reads from the
 * backend's log, it sets a new password that the backend then accepts. The second test checks the
 * screen's own checks on an empty or malformed address, which show a toast and leave the send
 * button enabled.
 */
package io.galvafen.telnetia.ui.activity.login;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowToast;

import io.galvafen.telnetia.R;

@RunWith(RobolectricTestRunner.class)
public class EmailPwdActivityTest {

    /** The member the stand-in backend's seed has: signed up on the website with an e-mail address. */
    private static final String EMAIL = "member@mail.example";

    @Before
    public void startBackend() {
        Accounts.startBackend();
    }

    @Test
    public void resetByEmailCodeSetsTheNewPasswordAndClosesBothScreens() {
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        reset.findViewById(R.id.tv_email_verify).performClick();
        // The intent the reset screen started is used, so the e-mail screen gets whatever extras
        // the reset screen passes.
        EmailPwdActivity email = Robolectric.buildActivity(EmailPwdActivity.class, shadowOf(reset).getNextStartedActivity()).setup().get();
        ((EditText) email.findViewById(R.id.et_email)).setText(EMAIL);
        email.findViewById(R.id.action_send_email).performClick();
        // The code is read from the log only after the success toast, because codeSentTo fails
        // when no code for the address has been printed yet.
        Accounts.waitForToast("发送成功,请注意查收");
        ((EditText) email.findViewById(R.id.et_pwd)).setText("mailpass1");
        ((EditText) email.findViewById(R.id.et_code)).setText(Accounts.codeSentTo(EMAIL));
        email.findViewById(R.id.action_sure).performClick();
        Accounts.waitForToast("重置成功");
        // One second of main-looper idling lets delayed work after the success toast run; after
        // that, both screens must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(email.isFinishing());
        assertTrue(reset.isFinishing());

        // Error code 0 from a direct backend login shows the new password took effect.
        assertEquals(0, Accounts.loginError(EMAIL, "mailpass1"));
    }

    @Test
    public void malformedAddressGetsNoCode() {
        EmailPwdActivity email = Robolectric.buildActivity(EmailPwdActivity.class).setup().get();
        email.findViewById(R.id.action_send_email).performClick();
        // Clicking with the address field empty is refused at once, with no wait for a reply.
        assertEquals("邮箱不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) email.findViewById(R.id.et_email)).setText("member@mail");
        email.findViewById(R.id.action_send_email).performClick();
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        // A refused address must leave the send button enabled.
        assertTrue(email.findViewById(R.id.action_send_email).isEnabled());
    }
}
