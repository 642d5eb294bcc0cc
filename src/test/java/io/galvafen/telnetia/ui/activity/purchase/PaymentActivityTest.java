/*
 * Drives the payment screen through three ways of paying an order and checks both the screen and
 * the backend afterwards. Each test logs a member in, places an order through Member.order, and
 * opens PaymentActivity on that order id with open. It then blocks with Editing.waitUntil until
 * the screen or the backend reaches the expected state, because answers arrive asynchronously.
 * logInMemberWithBalance and balance call UserModule and OrderModule directly, and hand each
 * listener's response to the waiting condition through an AtomicReference. Every test waits for
 * the loaded screen before pressing buy.
 */
package io.galvafen.telnetia.ui.activity.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dto.BalanceDTO;
import io.galvafen.telnetia.entity.OrderDetailResult;
import io.galvafen.telnetia.module.OrderModule;
import io.galvafen.telnetia.module.UserModule;
import io.galvafen.telnetia.ui.activity.address.AddressBook;
import io.galvafen.telnetia.ui.activity.login.Accounts;
import io.galvafen.telnetia.ui.fragment.Member;
import io.galvafen.telnetia.ui.activity.common.Editing;

/** Paying an order: with the balance, a Taobao order number, or Alipay / WeChat Pay (whose stand-ins never pay). */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    @Test
    public void balancePaysTheOrderAndDrops() {
        // Must run before Member.order so that the order is placed by the member who has a
        // balance.
        logInMemberWithBalance();
        // Read before paying so that the deduction can be checked as a difference rather than
        // against a fixed balance.
        float before = balance();
        // two prints (0.50 each) and ordinary delivery (10.00); the screen shows the float as formatted by price_no_symbol
        String orderId = Member.order("");
        final PaymentActivity payment = open(orderId);
        final CheckBox deposit = (CheckBox) payment.findViewById(R.id.cb_deposit);
        // The deposit box becomes checked only once the screen has loaded, and it shows that the
        // balance is the chosen method before buy is pressed.
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return deposit.isChecked();
            }
        });
        assertEquals("¥11.0", ((TextView) payment.findViewById(R.id.tv_price)).getText().toString());
        payment.findViewById(R.id.btn_buy).performClick();
        // Paying ends the screen, but only after the asynchronous answer, so the test waits on
        // isFinishing instead of asserting at once.
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return payment.isFinishing();
            }
        });
        assertEquals(PaySuccessActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        // The 11.00 order total comes off the balance, and the 0.001 tolerance absorbs float
        // rounding in the parse and the subtraction.
        assertEquals(before - 11f, balance(), 0.001f);
        // The backend's order detail confirms the order as paid and records the balance as its
        // method.
        OrderDetailResult detail = OrderAssert.detail(orderId);
        assertEquals("已支付", detail.getPayStatus());
        assertEquals("预存款支付", detail.getPayinfo().getPayname());
    }

    @Test
    public void taobaoOrderNumberIsAskedForAndRecorded() {
        AddressBook.logInNewMember();
        String orderId = Member.order("");
        final PaymentActivity payment = open(orderId);
        waitForThePrice(payment);
        assertTrue(payment.findViewById(R.id.rly_taobao).isShown());
        payment.findViewById(R.id.rly_taobao).performClick();
        // With both rly_taobao fields empty, buying is refused with a toast. The toast is asserted
        // straight after the click, so this check runs synchronously.
        payment.findViewById(R.id.btn_buy).performClick();
        assertEquals("请输入淘宝旺旺号", ShadowToast.getTextOfLatestToast());

        ((EditText) payment.findViewById(R.id.et_payment_num_taobao)).setText("旺旺小店");
        ((EditText) payment.findViewById(R.id.et_payment_num_order_taobao)).setText("2018123456789");
        // Lets a second of posted main-looper tasks run after typing, before buy is pressed again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        payment.findViewById(R.id.btn_buy).performClick();
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return payment.isFinishing();
            }
        });
        assertEquals(PaySuccessActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        OrderDetailResult detail = OrderAssert.detail(orderId);
        // This method does not pay on the spot: the backend sets the first consignee status for
        // verification and keeps the order unpaid.
        assertEquals("淘宝订单待核实", detail.getConsigneeInfo().getConsigneeStatus().get(0).getStatus());
        assertEquals("未支付", detail.getPayStatus());
    }

    @Test
    public void alipayAndWechatPayEndInTheNotPaidMessage() {
        AddressBook.logInNewMember();
        String orderId = Member.order("");
        final PaymentActivity payment = open(orderId);
        waitForThePrice(payment);
        // no balance: Alipay is the method chosen
        payment.findViewById(R.id.btn_buy).performClick();
        // The failure ends in a toast, and the screen stays open for another try.
        waitForToast("支付失败，请重新操作");
        assertFalse(payment.isFinishing());

        // Cleared so that the next wait sees the new failure toast and not the earlier one, which
        // has the same text and would end the wait at once.
        ShadowToast.reset();
        payment.findViewById(R.id.rly_wepay).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        payment.findViewById(R.id.btn_buy).performClick();
        waitForToast("支付失败，请重新操作");
        assertFalse(payment.isFinishing());
        // Neither failure starts the success screen, and the backend still has the order unpaid.
        assertNull(shadowOf(payment).getNextStartedActivity());
        assertEquals("未支付", OrderAssert.detail(orderId).getPayStatus());
    }

    /**
     * Shared with other tests. setup takes the activity through create, start and resume, so
     * loading the order has begun when it returns.
     */
    static PaymentActivity open(String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class);
        intent.putExtra("param_order_id", orderId);
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    /**
     * Waits for the 11.00 total, which appears only once the order has loaded.
     */
    private static void waitForThePrice(PaymentActivity payment) {
        final TextView price = (TextView) payment.findViewById(R.id.tv_price);
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "¥11.0".equals(price.getText().toString());
            }
        });
    }

    private static void waitForToast(final String text) {
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so an older toast with the same text also
                // ends the wait unless ShadowToast was reset.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Logs in the backend's member with a balance, after setting its password through the forgot-password SMS. */
    static void logInMemberWithBalance() {
        // The backend must be running before the SMS request. Accounts.codeSentTo later reads the
        // code from it.
        Accounts.startBackend();
        // The anonymous listener cannot assign a local variable, so the response goes through this
        // reference, which the condition polls.
        final AtomicReference<String> sent = new AtomicReference<String>();
        UserModule.sendForgotSMS(Member.RICH_PHONE, new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                sent.set(response);
            }
        });
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent.get() != null;
            }
        });
        // The reset must wait for the SMS answer, because the code it passes exists only after
        // that.
        final AtomicReference<String> reset = new AtomicReference<String>();
        UserModule.restPwd(Member.RICH_PHONE, "balance123", Accounts.codeSentTo(Member.RICH_PHONE), new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                reset.set(response);
            }
        });
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reset.get() != null;
            }
        });
        Member.logIn(Member.RICH_PHONE, "balance123");
    }

    /** The member's balance on the backend. */
    static float balance() {
        // Holds the advance field of the BalanceDTO result, which is the balance as a string.
        final AtomicReference<String> advance = new AtomicReference<String>();
        OrderModule.getMemberBalance(new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                advance.set(GsonUtils.fromJson(response, BalanceDTO.class).getResult().getAdvance());
            }
        });
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return advance.get() != null;
            }
        });
        // Parsed as a float, so "37.50" gives 37.5f.
        return Float.parseFloat(advance.get());
    }
}
