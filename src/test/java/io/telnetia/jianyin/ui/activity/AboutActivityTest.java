/*
 * Walks from settings into About and checks what About shows and starts. Screens.startMain runs
 * first so that app/init has stored the configuration the share text comes from. Each click's
 * result is taken as the next started intent, and Screens.open launches it when the test continues
 * on that screen.
 */
package io.telnetia.jianyin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.telnetia.jianyin.R;
import io.telnetia.jianyin.Screens;

/**
 * About, opened from settings: the version, the about page, sharing the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void versionPagesAndShare() throws Exception {
        Screens.startMain();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        // Drains intents started while settings was being created, so nextStarted returns the one
        // from the About click.
        Screens.forgetStarted(settings);
        settings.findViewById(R.id.action_about).performClick();
        // Screens.open builds the class named by the intent's component, so the cast to
        // AboutActivity holds only if the click started About.
        AboutActivity about = Screens.open(Screens.nextStarted(settings));

        assertEquals("简印 V2.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.action_me).performClick();
        Intent page = Screens.nextStarted(about);
        assertEquals(ResourceActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.api-host.example/page/aboutus.html", page.getStringExtra("url"));

        // share to WeChat: the app's share from app/init goes to the share sheet
        about.findViewById(R.id.action_share).performClick();
        // The share dialog is the latest dialog shown. Its button yields an ACTION_CHOOSER intent
        // that carries the send intent in EXTRA_INTENT.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_share_wx).performClick();
        Intent chooser = Screens.nextStarted(about);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("简印：把照片印出来", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.api-host.example/page/aboutus.html"));
    }
}
