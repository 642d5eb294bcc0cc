package io.galvafen.telnetia.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static io.galvafen.telnetia.ui.activity.login.Accounts.waitFor;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import com.google.gson.JsonParser;

import io.galvafen.library.core.http.api.HttpResponseListener;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.Backend;
import io.galvafen.telnetia.bean.LoginData;
import io.galvafen.telnetia.dao.GoodsDao;
import io.galvafen.telnetia.dto.LoginDTO;
import io.galvafen.telnetia.entity.Order;
import io.galvafen.telnetia.module.CouponModule;
import io.galvafen.telnetia.module.OrderModule;
import io.galvafen.telnetia.module.UserModule;

/**
 * Support for the tests of the menu's screens: a member logged in through UserModule against the
 * stand-in backend (the login data set as LoginActivity sets it), waiting for the HTTP replies on
 * the main looper, and opening the screen another one started.
 */
public final class Member {

    /** The stand-in backend's member with a balance (catalogue seed). */
    public static final String RICH_PHONE = "13800009000";

    private static long counter = System.nanoTime() % 1000000L;

    private Member() {
    }

    /** Logs in a new member (a WeChat login the backend has not seen) under the name; returns its id. */
    public static String logInNew(String name) {
        Backend.start();
        final LoginData[] login = new LoginData[1];
        UserModule.openLogin("test-" + name + "-" + (++counter), "wechat", name, listener(login));
        return finish(login, name);
    }

    /** Logs in with phone and password. */
    public static String logIn(String phone, String password) {
        Backend.start();
        final LoginData[] login = new LoginData[1];
        UserModule.login(phone, password, listener(login));
        return finish(login, phone);
    }

    private static HttpResponseListener listener(final LoginData[] login) {
        return new HttpResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                login[0] = response.convert(LoginDTO.class).getResult();
            }

            @Override
            public void onFailure(HttpError error) {
                fail("login refused: " + error.getMessage());
            }
        };
    }

    private static String finish(final LoginData[] login, String account) {
        waitFor("the login", () -> login[0] != null);
        login[0].setLoginAccount(account);
        AppContext.me().setLoginData(login[0]);
        assertTrue(AppContext.me().isLogined());
        return login[0].getAccountinfo().getId();
    }

    /** Places an order of two prints (goods 363) through OrderModule, with the coupon (or ""); returns its id. */
    public static String order(String coupon) {
        Order order = new Order();
        order.setName("张三");
        order.setMobile("13900000000");
        order.setArea("mainland:广东/广州市/天河区:3");
        order.setAddr("天河路1号");
        order.setShippingId("1");
        order.setCoupon(coupon);
        order.setObjects("[{\"goods_id\":\"363\",\"product_id\":\"3631\",\"quantity\":2}]");
        final String[] orderId = new String[1];
        OrderModule.create(order, new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                orderId[0] = JsonParser.parseString(response).getAsJsonObject().getAsJsonObject("result").get("order_id").getAsString();
            }
        });
        waitFor("the order", () -> orderId[0] != null);
        return orderId[0];
    }

    /** Redeems the code through CouponModule. */
    public static void redeem(String code) {
        final boolean[] redeemed = new boolean[1];
        CouponModule.addCoupon(code, new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                redeemed[0] = true;
            }
        });
        waitFor("the coupon " + code, () -> redeemed[0]);
    }

    /** Runs the main looper for a second, for replies that change nothing to wait for. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Waits until the database has been free for a while: the goods, templates and soups the
     * screens refresh in the background are saved in transactions that should end before the test.
     */
    public static void quiet() {
        int free = 0;
        Thread probe = null;
        for (int i = 0; i < 1200 && free < 10; i++) {
            if (probe == null) {
                probe = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new GoodsDao().getAll();
                    }
                });
                probe.start();
            }
            ShadowLooper.idleMainLooper();
            try {
                probe.join(100);
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (probe.isAlive()) {
                free = 0;
            } else {
                free++;
                probe = null;
            }
        }
        assertTrue("the database stayed busy", free >= 10);
    }


    /** Starts the screen the activity opened last (as the system would) and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T opened(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was opened", intent != null);
        assertTrue(intent.getComponent().getClassName(), expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
