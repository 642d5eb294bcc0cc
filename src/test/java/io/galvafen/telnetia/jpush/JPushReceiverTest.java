package io.galvafen.telnetia.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.Backend;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.activity.order.OrderDetailActivity;
import io.galvafen.telnetia.ui.fragment.CouponMainActivity;
import io.galvafen.telnetia.ui.fragment.Member;
import io.galvafen.telnetia.ui.fragment.OrderPageActivity;
import io.galvafen.telnetia.ui.service.Jobs;

/**
 * A tapped push notification, as the push SDK broadcasts it to the receiver the manifest
 * registers, opens the screen its page code names; the push alias is set on login.
 */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    private static Intent tapped(String extras) {
        Bundle bundle = new Bundle();
        bundle.putString(JPushInterface.EXTRA_EXTRA, extras);
        JPushInterface.deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, bundle);
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tappedPushOpensTheScreenOfItsPageCode() {
        Intent order = tapped("{\"pageCode\":\"1.1\",\"orderId\":\"20261216000007\"}");
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("20261216000007", order.getStringExtra("param_order_id"));
        assertTrue((order.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        for (String code : new String[]{"1.2", "2.1"}) {
            Intent orders = tapped("{\"pageCode\":\"" + code + "\"}");
            assertEquals(MainActivity.class.getName(), orders.getComponent().getClassName());
            assertEquals(OrderPageActivity.class, orders.getSerializableExtra("param_home_page"));
        }

        // the main screen the push opens goes on to the coupons (its goods refresh done beforehand: it
        // holds the database while it loads images through the main looper)
        Backend.start();
        Jobs.bundledGoods("363");
        Jobs.refreshGoods();
        Intent coupons = tapped("{\"pageCode\":\"3.3\"}");
        assertEquals(CouponMainActivity.class, coupons.getSerializableExtra("param_home_page"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, coupons).setup().get();
        assertEquals(CouponMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // an unknown page code, or none, opens the main screen
        for (String extras : new String[]{"{\"pageCode\":\"9.9\"}", "{\"orderId\":\"20261216000007\"}"}) {
            Intent other = tapped(extras);
            assertEquals(MainActivity.class.getName(), other.getComponent().getClassName());
            assertFalse(other.hasExtra("param_home_page"));
        }

        // a push only shown, not tapped, opens nothing
        Bundle shown = new Bundle();
        shown.putString(JPushInterface.EXTRA_EXTRA, "{\"pageCode\":\"1.1\"}");
        JPushInterface.deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, shown);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loginSetsThePushAliasToTheAccount() {
        String member = Member.logInNew("push");
        ShadowLooper.idleMainLooper();
        assertEquals(member, JPushAliasHandler.getInstance().getAlias());

        AppContext.me().setLoginData(null);
        assertEquals("default", JPushAliasHandler.getInstance().getAlias());
    }
}
