package io.galvafen.telnetia.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.ui.activity.MainActivity;

/**
 * The customer-service chat from the menu: the chat page of the member, and back to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatOnlineActivityTest {

    /** Lets the background saves of the screens end before the next test (see Member.quiet). */
    @After
    public void quiet() {
        Member.quiet();
    }

    @Test
    public void chatPageOfTheMemberThenBackToMain() {
        String id = Member.logInNew("chat");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rly_chat).performClick();
        ChatOnlineActivity chat = Member.opened(main, ChatOnlineActivity.class);

        WebView web = (WebView) chat.findViewById(R.id.web_view);
        assertEquals("http:/www.photobook.example/index.php/appshow-appchat.html?mid=" + id, shadowOf(web).getLastLoadedUrl());
        // the chat's pages and the pages it leads to read no files of the device
        assertFalse(web.getSettings().getAllowFileAccess());

        chat.onBackPressed();
        Intent back = shadowOf(chat).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
    }
}
