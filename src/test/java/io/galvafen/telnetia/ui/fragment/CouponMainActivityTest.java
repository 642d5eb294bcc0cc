/*
 * Robolectric tests of the coupon screens, run against the backend that Member logs into. Each
 * test logs in a new member, sets up server state with Member.redeem and Member.order, then drives
 * the screens by clicks and checks rows, toasts and preferences. HTTP replies come back
 * asynchronously, so every check on loaded data goes through Accounts.waitFor or
 * Accounts.waitForToast. A screen opened by another is started with Member.opened.
 */
package io.galvafen.telnetia.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Coupon;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.activity.purchase.CouponNotActivity;
import io.galvafen.telnetia.util.Preference;
import io.galvafen.telnetia.ui.activity.login.Accounts;

/**
 * Coupons from the menu: redeem a code and see it listed, the "new coupon" mark going, the
 * unusable ones; the code's checks on a redeem code.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponMainActivityTest {

    /** Lets the background saves of the screens end before the next test (see Member.quiet). */
    @After
    public void quiet() {
        Member.quiet();
    }

    /**
     * Asks the adapter for a new row with nothing to recycle, so the text is what the adapter
     * binds for that coupon, whether or not the list has laid the row out.
     */
    private static String couponName(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_coupon_info)).getText().toString();
    }

    /** Rows of coupons (the footer "查看失效优惠券" excluded) once the list has loaded. */
    private static int loaded(ListView list, View footer) {
        // The footer turns visible only once the list has loaded, so the wait is on it.
        // Subtracting the footer count leaves the coupon rows: one coupon and one footer give 2 -
        // 1 = 1.
        Accounts.waitFor("the coupon list", () -> footer.getVisibility() == View.VISIBLE);
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String couponCode(ListView list, int position) {
        return ((Coupon) list.getAdapter().getItem(position)).getMemcCode();
    }

    @Test
    public void newMarkGoesThenRedeemFromTheMenuThenUsedOneIsUnusable() {
        // A new member per test keeps coupons redeemed in other tests out of the list.
        Member.logInNew("coupons");
        // Redeemed before the main screen is built, so its first load finds a new coupon and shows
        // the mark.
        Member.redeem("PRINT5");

        // the main screen marks the coupon item "new"; opening the coupons clears the mark for good
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mark = main.findViewById(R.id.iv_new_coupon);
        Accounts.waitFor("the new-coupon mark", () -> mark.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.lly_coupon).performClick();
        CouponMainActivity coupons = Member.opened(main, CouponMainActivity.class);
        assertEquals(View.GONE, mark.getVisibility());
        // The cleared mark is stored in the MainActivity preferences, so a later main screen does
        // not show it again.
        assertFalse(new Preference(main, "MainActivity").get("isShowNew", true));

        ListView list = (ListView) coupons.findViewById(R.id.list_view);
        // The footer is the adapter's last item, and for a footer the adapter returns the footer
        // view itself. This is the same view the screen later makes visible.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(1, loaded(list, footer));
        assertEquals("冲印5元券", couponName(list, 0));
        String print5 = couponCode(list, 0);

        ((EditText) coupons.findViewById(R.id.et_add_coupon)).setText("welcome10");
        coupons.findViewById(R.id.btn_add_coupon).performClick();
        Accounts.waitForToast("添加成功");
        Accounts.waitFor("the redeemed coupon", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        // The newly redeemed coupon is listed first, ahead of the print coupon, and the field is
        // emptied after a successful redeem.
        assertEquals("新人10元券", couponName(list, 0));
        assertEquals("", ((EditText) coupons.findViewById(R.id.et_add_coupon)).getText().toString());

        // an order that uses a coupon moves it to the unusable ones
        Member.order(print5);

        // The two coupon rows sit at positions 0 and 1, so position 2 is the footer, which opens
        // the unusable coupons.
        list.performItemClick(footer, 2, 0);
        // Peeked, not taken, so Member.opened can still consume the intent; it is kept to hand the
        // result back later.
        Intent toUnusable = shadowOf(coupons).peekNextStartedActivity();
        CouponNotActivity unusable = Member.opened(coupons, CouponNotActivity.class);
        ListView old = (ListView) unusable.findViewById(R.id.list_view);
        View oldFooter = old.getAdapter().getView(old.getAdapter().getCount() - 1, null, old);
        assertEquals(1, loaded(old, oldFooter));
        assertEquals("冲印5元券", couponName(old, 0));
        assertEquals("查看可用优惠券", ((TextView) oldFooter.findViewById(R.id.tv_foot_second)).getText().toString());

        // back to the usable ones, which are reloaded
        unusable.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(unusable).getResultCode());
        // Robolectric does not deliver activity results by itself, so the result is passed here
        // and the coupons screen reloads. The spent print coupon is gone, leaving one.
        shadowOf(coupons).receiveResult(toUnusable, Activity.RESULT_OK, null);
        Accounts.waitFor("the usable coupons reloaded", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        assertEquals("新人10元券", couponName(list, 0));
    }

    @Test
    public void redeemCodeChecks() {
        Member.logInNew("coupon-checks");
        CouponMainActivity coupons = Robolectric.buildActivity(CouponMainActivity.class).setup().get();
        EditText code = (EditText) coupons.findViewById(R.id.et_add_coupon);

        coupons.findViewById(R.id.btn_add_coupon).performClick();
        // The empty code is refused with no reply to wait for, so the latest toast is read
        // straight away.
        assertEquals("请输入优惠券码", ShadowToast.getTextOfLatestToast());

        code.setText("NOSUCHCODE");
        coupons.findViewById(R.id.btn_add_coupon).performClick();
        Accounts.waitForToast("兑换码无效");

        code.setText("WELCOME10");
        coupons.findViewById(R.id.btn_add_coupon).performClick();
        Accounts.waitForToast("添加成功");
        code.setText("WELCOME10");
        coupons.findViewById(R.id.btn_add_coupon).performClick();
        Accounts.waitForToast("您已兑换过该优惠券");
    }
}
