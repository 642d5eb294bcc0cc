/*
 * Tests OrderInfoActivity end to end against the backend. A newly logged-in member with saved
 * works opens the screen through open, and changes each choice through the screen's own views.
 * After each change, waitForTotal polls until the total priced by the backend appears. The first
 * test follows the total step by step, because each step builds on the one before, then reads the
 * created order back with OrderAssert. The second test checks the screen's messages for a missing
 * address and an unknown coupon code.
 */
package io.galvafen.telnetia.ui.activity.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.ui.activity.address.AddressBook;
import io.galvafen.telnetia.ui.activity.work.SavedWorks;
import io.galvafen.telnetia.ui.fragment.Member;
import io.galvafen.telnetia.ui.activity.common.Editing;

/** The order screen: address, shipping, coupon, quantity and memo priced by the backend; the order created. */
@RunWith(RobolectricTestRunner.class)
public class OrderInfoActivityTest {

    @Test
    public void orderWithShippingCouponAndQuantityIsRepricedAndCreated() {
        AddressBook.logInNewMember();
        // The default address is saved on the server and set before the screen opens, so the
        // screen starts with it.
        AppContext.me().setDefaultAddress(AddressBook.saveOnServer("李四", "13912345678", "长安街1号"));
        Work calendar = SavedWorks.save("359", "台历作品");
        Work wallCalendar = SavedWorks.save("360", "挂历作品");
        // Redeeming a coupon gives the member the second entry that the coupon list is later
        // expected to show.
        Member.redeem("WELCOME10");

        final OrderInfoActivity order = open(calendar, wallCalendar);
        // 68 + 78, free ordinary delivery from 99 on
        waitForTotal(order, "146.00");

        // The outer rly_shipping holds a row whose own rly_shipping child is the part that takes
        // the tap.
        ViewGroup shipping = (ViewGroup) ((ViewGroup) order.findViewById(R.id.rly_shipping)).getChildAt(0);
        shipping.findViewById(R.id.rly_shipping).performClick();
        ListView deliveries = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // Position 1 is the second delivery option; it raises the total from 146 to 168, a cost of
        // 22.
        deliveries.performItemClick(null, 1, 1);
        waitForTotal(order, "168.00");

        order.findViewById(R.id.rly_coupon).performClick();
        Intent couponIntent = shadowOf(order).getNextStartedActivity();
        final CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, couponIntent).setup().get();
        final ListView couponList = (ListView) coupons.findViewById(R.id.list_view);
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return couponList.getAdapter().getCount() == 2;
            }
        });
        couponList.performItemClick(null, 1, 1);
        // Hands the coupon screen's result code and intent to the order screen, the way a
        // returning activity would deliver them.
        shadowOf(order).receiveResult(couponIntent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("新人10元券", ((TextView) order.findViewById(R.id.tv_coupon_info)).getText().toString());
        // The 10 coupon takes the total from 168 to 158.
        waitForTotal(order, "158.00");

        ViewGroup works = (ViewGroup) order.findViewById(R.id.lly_work_list);
        // One more of the first work (68) raises the total from 158 to 226, and the item count
        // from 2 to 3.
        works.getChildAt(0).findViewById(R.id.rly_add).performClick();
        assertEquals("数量：3", ((TextView) order.findViewById(R.id.tv_number)).getText().toString());
        waitForTotal(order, "226.00");

        ((EditText) order.findViewById(R.id.et_memo)).setText("周末送");
        // the screen's buttons take one tap a second
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        order.findViewById(R.id.btn_pay).performClick();
        // Creating the order is asynchronous; the screen finishes once it has started the payment
        // screen.
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return order.isFinishing();
            }
        });
        Intent payment = shadowOf(order).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The order must hold the final total, the memo and the name of the second delivery
        // option.
        OrderAssert.onServer(payment.getStringExtra("param_order_id"), "226.00", "周末送", "顺丰速运");
    }

    @Test
    public void noAddressAndAWrongCouponCodeShowTheScreensMessages() {
        AddressBook.logInNewMember();
        Work card = SavedWorks.save("361", "贺卡作品");
        final OrderInfoActivity order = open(card);
        // 15.00 is the total before any address is chosen.
        waitForTotal(order, "15.00");

        // With no address, the pay tap only shows a toast and starts nothing.
        order.findViewById(R.id.btn_pay).performClick();
        assertEquals("请填写收货地址信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(order).getNextStartedActivity());

        // Lets a second pass after the pay tap, so the coupon row accepts the next tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        order.findViewById(R.id.rly_coupon).performClick();
        final CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
        ((EditText) coupons.findViewById(R.id.et_add_coupon)).setText("NOSUCHCODE");
        coupons.findViewById(R.id.btn_add_coupon).performClick();
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "优惠券不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After an unknown code the coupon screen stays open instead of returning.
        assertEquals(false, coupons.isFinishing());
    }

    /**
     * Sends the works' local ids, in the order given, as the "param_work_list" extra that the
     * screen reads.
     */
    static OrderInfoActivity open(Work... works) {
        ArrayList<String> ids = new ArrayList<String>();
        for (Work work : works) {
            ids.add(work.getLocalId());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class);
        intent.putStringArrayListExtra("param_work_list", ids);
        return Robolectric.buildActivity(OrderInfoActivity.class, intent).setup().get();
    }

    /**
     * Both visibility and text must match, so a hidden or outdated value does not end the wait.
     */
    static void waitForTotal(final Activity order, final String total) {
        final TextView price = (TextView) order.findViewById(R.id.tv_total_price);
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return price.getVisibility() == View.VISIBLE && total.equals(price.getText().toString());
            }
        });
    }
}
