/*
 * Drives the settings screen through Robolectric, clicking each row and checking what follows: the
 * Wi-Fi-only flag in Settings, the toasts from the update and refresh rows, the title and loaded
 * URL of each page opened in ResourceActivity, the version shown by AboutActivity, and the chooser
 * intent built for sharing. A second test edits the installed package's versionCode in place, so
 * the same update click first produces an offer dialog and then the up-to-date toast. Member and
 * Accounts supply the login, the lookup of opened activities and the polling waits, and quiet runs
 * after every test.
 */
package io.galvafen.telnetia.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.galvafen.telnetia.Backend;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.Settings;
import io.galvafen.telnetia.ui.activity.AboutActivity;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.activity.ResourceActivity;
import io.galvafen.telnetia.ui.activity.login.Accounts;

/**
 * The settings from the menu: Wi-Fi-only upload on and off, the update check, refreshing the goods
 * data, the help, feedback, contact and about pages, sharing the app; the update decision.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingMainActivityTest {

    /** Lets the background saves of the screens end before the next test (see Member.quiet). */
    @After
    public void quiet() {
        // Runs after each test so that background work started by one test's screens cannot reach
        // into the next test's assertions.
        Member.quiet();
    }

    /** Opens the page the settings row leads to and checks the title and the URL that reach it. */
    private static void page(SettingMainActivity settings, int row, String title, String url) {
        // The row click makes the settings screen ask for the page; Member.opened is given that
        // screen and the expected class and hands back the page, so its views can be read.
        settings.findViewById(row).performClick();
        ResourceActivity page = Member.opened(settings, ResourceActivity.class);
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // The URL is compared exactly, so query parameters such as the username on the feedback
        // page must match character for character.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Reads the message of the latest dialog; it throws a NullPointerException if no dialog has
     * been shown or if the latest one has no such view.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog2_message)).getText().toString();
    }

    @Test
    public void wifiUpdatesGoodsPagesAndShare() {
        // The feedback page URL ends with username=settings, so the name given here is what that
        // page check expects.
        Member.logInNew("settings");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lly_settings).performClick();
        SettingMainActivity settings = Member.opened(main, SettingMainActivity.class);

        CheckBox wifi = (CheckBox) settings.findViewById(R.id.cb_wifi_setting);
        // The box starts unchecked for a new member; each click flips both the box and
        // Settings.isUseWifi, so two clicks return to the starting state.
        assertFalse(wifi.isChecked());
        wifi.performClick();
        assertTrue(Settings.isUseWifi());
        wifi.performClick();
        assertFalse(Settings.isUseWifi());

        // With the installed versionCode left as it is, no newer version is found, which is why
        // the second test lowers versionCode to get a dialog instead.
        settings.findViewById(R.id.action_update).performClick();
        Accounts.waitForToast("已经是最新版本");

        // The test waits for the completion toast so that this refresh has ended before the page
        // checks begin.
        settings.findViewById(R.id.rly_check_update).performClick();
        Accounts.waitForToast("更新完成");

        page(settings, R.id.action_help, "帮助指引", "http://www.printshop.example/index.php/phpamf-convic-1.html");
        page(settings, R.id.action_suggest, "反馈建议", "http://www.printshop.example/index.php/phpamf-convic-4.html?username=settings");
        page(settings, R.id.action_contact, "联系我们", "http://www.printshop.example/index.php/phpamf-convic-5.html");
        settings.findViewById(R.id.action_about).performClick();
        AboutActivity about = Member.opened(settings, AboutActivity.class);
        assertEquals("版本 1.5.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        // share the app: the text and link the backend gives go to the share sheet
        settings.findViewById(R.id.action_share).performClick();
        // The share row opens a dialog of targets, and the chooser is started only after this
        // button is clicked and the share text has arrived, hence the wait that follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_share_wx).performClick();
        Accounts.waitFor("the share sheet", () -> shadowOf(settings).peekNextStartedActivity() != null);
        // The wait uses peek so the intent stays queued; getNextStartedActivity then takes it off
        // the queue.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("照片书", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the share content, a newline, then the link.
        assertEquals("把手机里的照片做成照片书、台历和贺卡\nhttp://www.shop.example/app", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anOlderVersionIsOfferedTheUpdate() throws Exception {
        // Only the backend is started and nobody logs in, so the update check here does not depend
        // on a member.
        Backend.start();
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // The shadow's mutable PackageInfo is what the app reads as its installed version; the
        // test keeps this object and changes its versionCode again later.
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(packageName);
        // At 14900 the check offers an update, and at 15000 it reports the app up to date, so the
        // version the backend reports lies above 14900 and at or below 15000.
        installed.versionCode = 14900;
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        settings.findViewById(R.id.action_update).performClick();
        // A dialog counts only once it has the message view, so any other dialog that is the
        // latest while the check runs does not end the wait.
        Accounts.waitFor("the update offer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog2_message) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("检查更新", ((TextView) offer.findViewById(R.id.tv_dialog2_tip)).getText().toString());
        assertEquals("", dialogMessage());
        // not forced: it can be dismissed, and "稍后再说" leaves the app running
        assertTrue(shadowOf(offer).isCancelable());
        // The left button dismisses the offer, and the settings screen must still be running
        // afterwards.
        offer.findViewById(R.id.btn_dialog2_l).performClick();
        assertFalse(settings.isFinishing());

        // "马上升级": with no download service here the APK link goes to the browser
        settings.findViewById(R.id.action_update).performClick();
        // The identity check against the first offer keeps the wait from passing on the dismissed
        // dialog, which stays the latest until a new one is shown.
        Accounts.waitFor("the update offer again", () -> ShadowDialog.getLatestDialog() != offer
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog2_message) != null);
        // The right button accepts the update; the intent it starts is read straight after the
        // click, without a wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2_r).performClick();
        Intent download = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://www.shop.example/app/telnetia.apk", download.getDataString());

        // the current version is not offered one
        installed.versionCode = 15000;
        // The same PackageInfo object, now at 15000, makes the same click end in the up-to-date
        // toast.
        settings.findViewById(R.id.action_update).performClick();
        Accounts.waitForToast("已经是最新版本");
    }
}
