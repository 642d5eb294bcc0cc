/*
 * Runs the launcher the way a user meets it. afterSplash builds StartActivity, advances the main
 * looper's clock and returns the screen it opens; each test then follows that intent or builds
 * MainActivity directly. Settings' first-open and notify flags and Config's time entry decide
 * which screens and dialogs appear, so each test sets them before building.
 */
package io.telnetia.jianyin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.galvafen.library.Config;
import io.telnetia.jianyin.R;
import io.telnetia.jianyin.Screens;
import io.telnetia.jianyin.Settings;

/**
 * The launcher: splash, the guide on the first open only, then the main screen on its home tab;
 * the once-a-day notification tip while notifications are off.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void backend() {
        io.galvafen.telnetia.Backend.start();
    }

    private Intent afterSplash() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
        // Launches made while the activity was set up are dropped, so the returned intent is the
        // one the splash timer fires.
        Screens.forgetStarted(start);
        // Timing check: nothing has started after 3000 ms, and after 500 ms more there is a launch
        // and a finishing splash, so the splash ends after 3 s and by 3.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull("the splash stays for 3.5 s", shadowOf(start).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(start.isFinishing());
        return Screens.nextStarted(start);
    }

    @Test
    public void firstOpenShowsTheGuideThenTheHomeTab() throws Exception {
        Intent intent = afterSplash();
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
        GuideActivity guide = Screens.open(intent);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        // Four pages, with only the first page's dot enabled at the start.
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(guide.findViewById(R.id.iv_dot_1).isEnabled());
        assertFalse(guide.findViewById(R.id.iv_dot_2).isEnabled());

        // Jumps straight to index 3, the last page, without smooth scrolling. Idling lets the
        // page-change handling run before the dots are read.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.findViewById(R.id.iv_dot_4).isEnabled());
        // resting on the last page leaves the guide
        assertTrue(guide.isFinishing());
        final MainActivity main = Screens.open(Screens.nextStarted(guide));
        assertTrue(main.findViewById(R.id.image_home).isSelected());
        assertNotNull(main.findViewById(R.id.yzgoods_view));
        // This cleared flag is why the afterSplash call at the end leads to MainActivity instead
        // of the guide.
        assertFalse("the guide is shown on the first open only", Settings.isFirstOpen());
        // the home tab fetches the app's pages and shop tabs (app/init)
        Screens.waitFor("app/init", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Config.getString("collection") != null;
            }
        });

        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void tabsSwitchTheContent() throws Exception {
        // With the first open already marked done, afterSplash yields MainActivity's intent, which
        // Screens.open then builds.
        Settings.setFirstOpen(false);
        MainActivity main = Screens.open(afterSplash());
        main.findViewById(R.id.image_discover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.image_discover).isSelected());
        assertFalse(main.findViewById(R.id.image_home).isSelected());
        // Each click is followed by idling, so the tab's content view is attached before
        // findViewById runs.
        assertNotNull(main.findViewById(R.id.dicover_view));
        main.findViewById(R.id.image_product).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.findViewById(R.id.action_order_upload));
    }

    @Test
    public void notificationTipShowsOncePerDayWhileNotificationsAreOff() throws Exception {
        Settings.setFirstOpen(false);
        Settings.setNotify(false);
        // Time is emptied before the first and third launches but not before the second. That is
        // what separates another day from the same day in this test.
        Config.putString("time", "");
        Robolectric.buildActivity(MainActivity.class).setup().visible();
        TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog1_tip);
        assertEquals("开启消息通知", tip.getText().toString());

        // The reset clears the latest dialog, so a null afterwards means the second launch showed
        // none.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup().visible();
        assertNull("not twice on one day", ShadowDialog.getLatestDialog());

        // Time is emptied again, so only the notify setting can keep the tip from showing.
        Settings.setNotify(true);
        Config.putString("time", "");
        Robolectric.buildActivity(MainActivity.class).setup().visible();
        assertNull("no tip while notifications are on", ShadowDialog.getLatestDialog());
    }
}
