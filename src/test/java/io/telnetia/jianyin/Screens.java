package io.telnetia.jianyin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import io.galvafen.library.Config;
import io.telnetia.jianyin.ui.activity.LoginActivity;
import io.telnetia.jianyin.ui.activity.MainActivity;

/**
 * What the jianyin tests share: waiting for the stand-in backend's answers while the main looper
 * runs, starting the screen an intent names, and logging in through the login screen with the code
 * the SMS gateway stand-in delivered.
 */
public final class Screens {

    private static long lastPhone = 0;

    /** A phone number no other test of this JVM uses. */
    public static synchronized String newPhone() {
        long phone = 13900000000L + (System.currentTimeMillis() % 90000000L);
        lastPhone = Math.max(phone, lastPhone + 1);
        return String.valueOf(lastPhone);
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /** Opens the main screen, its guide seen, and waits for the app/init it asks for. */
    public static void startMain() throws Exception {
        io.galvafen.telnetia.Backend.start();
        Settings.setFirstOpen(false);
        Robolectric.buildActivity(MainActivity.class).setup().visible();
        waitFor("app/init", () -> Config.getString("collection") != null);
    }

    /** Starts the activity the intent names, as the system would after startActivity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup().visible();
        return controller.get();
    }

    /** The next screen opened (it must have opened one); permission requests are passed over. */
    public static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertTrue("no screen was opened", intent != null);
        return intent;
    }

    /** Forgets the screens opened so far. */
    public static void forgetStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** Logs in on the login screen: asks for a code, reads it from the SMS, enters it. */
    public static void login(final String phone) throws Exception {
        io.galvafen.telnetia.Backend.start();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        login.findViewById(R.id.action_send_code).performClick();
        waitFor("the SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.Jianyin.lastSms(phone) != null;
            }
        });
        ((EditText) login.findViewById(R.id.et_code)).setText(smsCode(phone));
        login.findViewById(R.id.action_login).performClick();
        waitFor("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    /** The code in the last SMS the phone received. */
    public static String smsCode(String phone) {
        Matcher matcher = Pattern.compile("\\d{6}").matcher(backend.Jianyin.lastSms(phone));
        assertTrue(matcher.find());
        return matcher.group();
    }
}
