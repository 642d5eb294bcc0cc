/*
 * Tests the withdrawal screen for the member with a balance. The tests compare its amounts with
 * the menu balance, make a withdrawal that lowers the balance and raises the frozen part on the
 * screen, in the menu and on the backend, and go through the input checks in the order the screen
 * applies them. amount reads a two-decimal number from a view, submit types an amount and presses
 * submit, and loaded blocks until the balance text is non-empty. Every check that follows a
 * request waits on a dialog or a view first, because answers arrive asynchronously.
 */
package io.galvafen.telnetia.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.fragment.Member;
import io.galvafen.telnetia.ui.activity.login.Accounts;

/**
 * The balance from the menu: the balance, the part that can't be withdrawn and the frozen part; a
 * withdrawal to Alipay and the new balance in the menu; the checks before a withdrawal is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawCashActivityTest {

    /** Lets the background saves of the screens end before the next test (see Member.quiet). */
    @After
    public void quiet() {
        Member.quiet();
    }

    private static float amount(WithdrawCashActivity screen, int id) {
        // Takes the first number with exactly two decimals, so surrounding labels are ignored: a
        // text holding 37.50 gives 37.5.
        Matcher matcher = Pattern.compile("(\\d+\\.\\d\\d)").matcher(((TextView) screen.findViewById(id)).getText());
        // Fails the test if the view holds no such number yet.
        assertTrue(matcher.find());
        return Float.parseFloat(matcher.group(1));
    }

    private static void submit(WithdrawCashActivity screen, String amount) {
        ((EditText) screen.findViewById(R.id.et_get_money)).setText(amount);
        screen.findViewById(R.id.bt_submit).performClick();
    }

    private static WithdrawCashActivity loaded(WithdrawCashActivity screen) {
        // The balance view stays empty until the load answers, so any amount read before this
        // would fail.
        Accounts.waitFor("the balance", () -> ((TextView) screen.findViewById(R.id.tv_money)).getText().length() > 0);
        return screen;
    }

    @Test
    public void withdrawToAlipayThenNewBalanceInTheMenu() {
        Member.logIn(Member.RICH_PHONE, "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView menuBalance = (TextView) main.findViewById(R.id.tv_balance);
        // The menu shows the bare amount, so a full two-decimal match means the menu has loaded.
        Accounts.waitFor("the balance in the menu", () -> menuBalance.getText().toString().matches("\\d+\\.\\d\\d"));

        main.findViewById(R.id.rl_user_info).performClick();
        WithdrawCashActivity screen = loaded(Member.opened(main, WithdrawCashActivity.class));
        float balance = amount(screen, R.id.tv_money);
        assertEquals(Float.parseFloat(menuBalance.getText().toString()), balance, 0.001f);
        // The part that cannot be withdrawn is 20.00 for this member.
        assertEquals(20.00f, amount(screen, R.id.tv_money_in), 0.001f);
        float frozen = amount(screen, R.id.tv_blocking_money);

        ((EditText) screen.findViewById(R.id.et_alipay_name)).setText("张三");
        ((EditText) screen.findViewById(R.id.et_alipay_num)).setText("zhangsan@mail.example");
        ((EditText) screen.findViewById(R.id.et_get_money)).setText("10.456");
        // The field cuts input to two decimals without rounding: 10.456 becomes 10.45, not 10.46.
        assertEquals("10.45", ((EditText) screen.findViewById(R.id.et_get_money)).getText().toString());
        screen.findViewById(R.id.bt_submit).performClick();
        Accounts.waitFor("the answer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog1_message) != null);
        Dialog answer = ShadowDialog.getLatestDialog();
        assertEquals("提现申请已提交，金额 10.45 元", ((TextView) answer.findViewById(R.id.tv_dialog1_message)).getText().toString());
        // The amount moves from the balance to the frozen part. A balance of 50.00 with 5.00
        // frozen becomes 39.55 and 15.45.
        assertEquals(balance - 10.45f, amount(screen, R.id.tv_money), 0.001f);
        assertEquals(frozen + 10.45f, amount(screen, R.id.tv_blocking_money), 0.001f);
        // Compared with String.valueOf of the float difference, so the menu shows the float's own
        // string rather than a two-decimal form.
        assertEquals(String.valueOf(balance - 10.45f), menuBalance.getText().toString());

        // the backend keeps it too
        WithdrawCashActivity again = loaded(Robolectric.buildActivity(WithdrawCashActivity.class).setup().get());
        // A fresh screen reloads from the backend. Both sides go through %.2f so that float noise
        // such as 39.550003 does not break the match.
        assertEquals(String.format(Locale.ROOT, "%.2f", balance - 10.45f), String.format(Locale.ROOT, "%.2f", amount(again, R.id.tv_money)));
    }

    @Test
    public void checksBeforeAWithdrawalThenOneToABankCard() {
        Member.logIn(Member.RICH_PHONE, "secret1");
        WithdrawCashActivity screen = loaded(Robolectric.buildActivity(WithdrawCashActivity.class).setup().get());
        // The balance minus the 20.00 held back. A balance of 50.00 leaves 30.00, so the first
        // submit asks for 31.00.
        float withdrawable = amount(screen, R.id.tv_money) - amount(screen, R.id.tv_money_in);

        // Locale.ROOT keeps the dot as the decimal separator whatever the default locale is.
        submit(screen, String.format(Locale.ROOT, "%.2f", withdrawable + 1));
        assertEquals("提现金额大于可提现金额了", ShadowToast.getTextOfLatestToast());
        // Once the amount is within reach, the name, the account and then the account's form are
        // checked in that order, and each one stops the submit.
        submit(screen, "1");
        assertEquals("支付宝姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_alipay_name)).setText("张三");
        submit(screen, "1");
        assertEquals("支付宝帐号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_alipay_num)).setText("12345");
        submit(screen, "1");
        // 12345 is neither a phone number nor an email address, so it is refused.
        assertEquals("支付宝帐号必须是手机或邮箱", ShadowToast.getTextOfLatestToast());

        // a bank card: the bank is picked from the list, or typed after "其他银行"
        screen.findViewById(R.id.spinner_pay).performClick();
        // The second entry of the method list switches the form to a bank card.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("银联", ((Button) screen.findViewById(R.id.spinner_pay)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_unionpay_name)).setText("张三");
        submit(screen, "1");
        assertEquals("银联卡号码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_unionpay_num)).setText("6222020200000000000");
        submit(screen, "1");
        // With the card number filled in, the missing bank name is the next refusal.
        assertEquals("请检测银行名称是否完整", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.bt_bank).performClick();
        // The seventh entry asks for a typed bank name in a dialog, and that dialog's right-hand
        // button puts the name on the bank button.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        Dialog typed = ShadowDialog.getLatestDialog();
        ((EditText) typed.findViewById(R.id.et_input)).setText("广州农村商业银行");
        typed.findViewById(R.id.btn_dialog2_r).performClick();
        assertEquals("广州农村商业银行", ((Button) screen.findViewById(R.id.bt_bank)).getText().toString());

        float before = amount(screen, R.id.tv_money);
        submit(screen, "1");
        // A dialog has already been shown at this point, so only the message view is waited for,
        // without the null check of the first test.
        Accounts.waitFor("the answer", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog1_message) != null);
        assertEquals("提现申请已提交，金额 1.00 元",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog1_message)).getText().toString());
        // The 1.00 shown in the message also comes off the balance on the screen.
        assertEquals(before - 1, amount(screen, R.id.tv_money), 0.001f);
    }
}
