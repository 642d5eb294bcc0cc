/*
 * Exercises small utility classes under Robolectric: ExitUtil's double back press, StringUtils'
 * phone and empty checks, NumberUtils' parsing defaults and price text, and TimerUtil's repeating
 * and one-shot jobs. ShadowToast and ShadowProcess record toasts and kill calls instead of showing
 * or killing anything. The main looper is idled by hand so timed jobs run inside the test.
 */
package io.galvafen.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Process;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilRulesTest {

    @Test
    public void firstBackPressOnlyWarnsSecondWithinIntervalExits() {
        ExitUtil.exitByDoublePressed(RuntimeEnvironment.getApplication());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        ExitUtil.exitByDoublePressed(RuntimeEnvironment.getApplication());
        // A second press within the interval kills the process and shows no further toast, so the
        // count stays at 1.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void secondPressAfterIntervalWarnsAgain() throws Exception {
        ExitUtil.exitByDoublePressed(RuntimeEnvironment.getApplication());
        // A real pause of a little over 2 seconds; the test expects a press this late to count as
        // a first press again.
        Thread.sleep(2100);
        ExitUtil.exitByDoublePressed(RuntimeEnvironment.getApplication());
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // The next quick press exits, which also leaves ExitUtil in its initial state.
        ExitUtil.exitByDoublePressed(RuntimeEnvironment.getApplication());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void phoneNumberAndEmptyChecks() {
        // The valid cases are 11 digits beginning 13 and 19. A 12 prefix, ten or twelve digits, or
        // a letter each make the number invalid.
        assertTrue(StringUtils.isPhoneNumberValid("13812345678"));
        assertTrue(StringUtils.isPhoneNumberValid("19912345678"));
        assertFalse(StringUtils.isPhoneNumberValid("12812345678"));
        assertFalse(StringUtils.isPhoneNumberValid("1381234567"));
        assertFalse(StringUtils.isPhoneNumberValid("138123456789"));
        assertFalse(StringUtils.isPhoneNumberValid("1381234567a"));
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        assertTrue(StringUtils.isNotEmpty("0"));
        assertTrue(StringUtils.equals(null, null));
        assertFalse(StringUtils.equals(null, "409"));
        assertTrue(StringUtils.equals("409", "409"));
    }

    @Test
    public void numbersFallBackToDefaultAndPricesDropTrailingZeros() {
        assertEquals(12, NumberUtils.toInt("12"));
        assertEquals(0, NumberUtils.toInt(null));
        assertEquals(0, NumberUtils.toInt("abc"));
        // A blank string falls back to the supplied default, 140, just as null or non-numeric text
        // gives 0 in the one-argument form.
        assertEquals(140, NumberUtils.toInt("", 140));
        assertEquals(0f, NumberUtils.toFloat("x"), 0f);
        assertEquals(2.5f, NumberUtils.toFloat("2.5"), 0f);
        // toPretty drops a zero fraction, so 25.0 gives "25". It keeps significant decimals
        // without float noise, so 0.1f * 3 gives "0.3".
        assertEquals("25", NumberUtils.toPretty(2.5f * 10));
        assertEquals("2.5", NumberUtils.toPretty(2.5f));
        assertEquals("0.3", NumberUtils.toPretty(0.1f * 3));
        assertEquals("19.99", NumberUtils.toPretty(19.99f));
    }

    @Test
    public void intervalRunsUntilKilledAndKilledTimeoutNeverRuns() {
        final int[] runs = new int[1];
        TimerUtil.setInterval(new Runnable() {
            @Override
            public void run() {
                runs[0]++;
                if (runs[0] == 3) {
                    // this is the anonymous Runnable passed to setInterval, so the kill cancels
                    // the job that is running. The test expects the count to stop at exactly 3
                    // over ten idle seconds.
                    TimerUtil.killTimer(this);
                }
            }
        }, 0, 750);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, runs[0]);

        final boolean[] shown = new boolean[2];
        Runnable oldJob = new Runnable() {
            @Override
            public void run() {
                shown[0] = true;
            }
        };
        TimerUtil.setTimeout(oldJob, 100);
        // Jobs are matched by Runnable instance. Killing oldJob before its 100 ms pass stops it,
        // while the second job, a different instance, still runs within the 200 ms idled below.
        TimerUtil.killTimer(oldJob);
        TimerUtil.setTimeout(new Runnable() {
            @Override
            public void run() {
                shown[1] = true;
            }
        }, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(shown[0]);
        assertTrue(shown[1]);
    }
}
