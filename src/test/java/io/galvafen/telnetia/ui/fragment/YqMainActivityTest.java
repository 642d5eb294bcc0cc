/*
 * Opens the invite screen from the main menu for a newly logged-in member, then checks its title
 * and the URL its web view loads. That URL carries the member id and a lowercase hex MD5 of the id
 * followed by a fixed suffix. The test then calls the page's JavaScript interface directly, as the
 * page's script would. An empty string gives a failure toast, while a JSON object with title,
 * content, url and image opens a share dialog. The target chosen in that dialog produces a chooser
 * intent.
 */
package io.galvafen.telnetia.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.activity.login.Accounts;

/**
 * "Invite friends" from the menu: the member's invite page, and sharing the link the page hands over.
 */
@RunWith(RobolectricTestRunner.class)
public class YqMainActivityTest {

    /** Lets the background saves of the screens end before the next test (see Member.quiet). */
    @After
    public void quiet() {
        // Runs after the test so that background saves from the invite screen finish before
        // another test starts.
        Member.quiet();
    }

    @Test
    public void invitePageThenShareItsLink() throws Exception {
        // logInNew returns the member id, which appears both in the invite URL and in the shared
        // link.
        String id = Member.logInNew("invite");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lly_yq).performClick();
        YqMainActivity invite = Member.opened(main, YqMainActivity.class);

        assertEquals("邀请有奖", ((TextView) invite.findViewById(R.id.tv_title)).getText().toString());
        // The signum 1 makes BigInteger treat the 16 digest bytes as a positive number, and %032x
        // pads with leading zeros, so the hash always has 32 hex characters even when the digest
        // starts with a zero byte.
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest((id + "INVITE_SALT_PLACEHOLDER").getBytes(StandardCharsets.UTF_8))));
        WebView web = (WebView) invite.findViewById(R.id.web_view);
        assertEquals("http://www.printshop.example/index.php/invite-app-" + id + "-" + md5 + ".html", shadowOf(web).getLastLoadedUrl());

        // the page's script hands over nothing, then the share data
        YqMainActivity.MyGetShareUrl page = (YqMainActivity.MyGetShareUrl) shadowOf(web).getJavascriptInterface("JavaScriptInterface");
        page.invite("");
        assertEquals("获取分享数据失败", ShadowToast.getTextOfLatestToast());
        // The image field is empty; the subject comes from title, and the text is content, a
        // newline, then url.
        page.invite("{\"title\":\"送你10元\",\"content\":\"来一起做照片书\",\"url\":\"http://www.printshop.example/invite/" + id + "\",\"image\":\"\"}");
        Accounts.waitFor("the share dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.action_share_wx).performClick();
        // The chooser is read straight after the click, with no wait in between.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("送你10元", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("来一起做照片书\nhttp://www.printshop.example/invite/" + id, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
