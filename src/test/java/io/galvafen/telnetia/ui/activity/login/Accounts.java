package io.galvafen.telnetia.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.Backend;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.ui.activity.MainActivity;

/**
 * Support for the account tests: the stand-in backend with its log kept (it prints the SMS and
 * e-mail codes there), accounts made on it directly, the password login screen, and waiting for
 * the HTTP replies on the main looper.
 */
public final class Accounts {

    private static final String MEMBER_API = "http://www.shop.example/index.php/openapi/b2c_member/";
    private static final String ADDRESS_API = "http://www.photo-shop.example/index.php/openapi/b2c_address/";
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    private static long counter = System.nanoTime() % 100000000L;
    private static boolean logKept;

    private Accounts() {
    }

    /** Starts the backend, with the standard output also copied into LOG. */
    public static synchronized void startBackend() {
        if (logKept) {
            Backend.start();
            return;
        }
        logKept = true;
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                synchronized (LOG) {
                    LOG.write(b);
                }
            }

            @Override
            public void write(byte[] b, int off, int len) {
                console.write(b, off, len);
                synchronized (LOG) {
                    LOG.write(b, off, len);
                }
            }
        }, true));
        Backend.start();
    }

    /** A mobile number no other test has used in this JVM. */
    public static synchronized String newPhone() {
        counter = (counter + 1) % 100000000L;
        return String.format("139%08d", counter);
    }

    /** The last verification code the backend printed for the phone number or e-mail address. */
    public static String codeSentTo(String target) {
        String log;
        synchronized (LOG) {
            log = new String(LOG.toByteArray(), StandardCharsets.UTF_8);
        }
        Matcher matcher = Pattern.compile("to " + Pattern.quote(target) + ": verification code (\\d{6})").matcher(log);
        String code = null;
        while (matcher.find()) {
            code = matcher.group(1);
        }
        if (code == null) {
            fail("no code was sent to " + target + " in this JVM's backend log (is port 80 held by another JVM's backend?)");
        }
        return code;
    }

    /** Makes a member with the phone number and password on the backend, the way the app does; returns its id. */
    public static String register(String phone, String password) {
        assertEquals(0, error(post(MEMBER_API + "send_signup_vcode_sms", "phonenum", phone)));
        String reply = post(MEMBER_API + "create", "phonenum", phone, "pwcode", password, "authcode", codeSentTo(phone), "channel", "Test");
        assertEquals(0, error(reply));
        Matcher id = Pattern.compile("\"id\":\"(\\d+)\"").matcher(reply);
        assertTrue(reply, id.find());
        return id.group(1);
    }

    /** Gives the member an address (its first, so the default) on the backend. */
    public static void addAddress(String accountId, String street) {
        assertEquals(0, error(post(ADDRESS_API + "save", "account_id", accountId, "ship_area", "mainland:广东/广州市/天河区:440106",
                "ship_name", "收件人", "ship_addr", street, "ship_mobile", "13800000000")));
    }

    /** The backend's error code for a login with the account (phone or e-mail) and password. */
    public static int loginError(String account, String password) {
        return error(post(MEMBER_API + "post_login", "account_id", account,
                "account_pw", Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8))));
    }

    /** Logs in on the login screen with account and password and waits until it has closed. */
    public static void logIn(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.action_login).performClick();
        waitFor("the login", login::isFinishing);
        assertTrue(AppContext.me().isLogined());
    }

    /**
     * Opens the main screen and waits until its home page shows the goods it fetched, so that the
     * update does not outlive the test.
     */
    public static ActivityController<MainActivity> openMainScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final ListView goods = (ListView) controller.get().findViewById(R.id.lv_goods);
        waitFor("the home page's goods", () -> goods.getCount() > goods.getHeaderViewsCount());
        return controller;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Waits until the latest toast is the text. */
    public static void waitForToast(final String text) {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int error(String reply) {
        Matcher matcher = Pattern.compile("\"error\":(-?\\d+)").matcher(reply);
        assertTrue(reply, matcher.find());
        return Integer.parseInt(matcher.group(1));
    }

    private static String post(String url, String... fields) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return new String(reply.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(url, e);
        }
    }
}
