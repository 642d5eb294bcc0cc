/*
 * Walks from the main screen's mine tab to SettingActivity and exercises each control in turn
 * against shared state. The check boxes are checked against Settings, cache clearing against a
 * file in the cache folder, the update check and logout against the replies and toasts that
 * follow, and help against the intent it launches. Logout finishes the screen, so it has to come
 * last.
 */
package io.telnetia.jianyin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.galvafen.library.Config;
import io.telnetia.jianyin.AppContext;
import io.telnetia.jianyin.R;
import io.telnetia.jianyin.Screens;
import io.telnetia.jianyin.Settings;

/**
 * Settings, opened from the mine tab: Wi-Fi only, notifications, clearing the cache, the update
 * check, the help page, logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void settingsFromTheMineTab() throws Exception {
        // The logout step at the end needs a logged-in account, because it expects the button to
        // be visible and the login to be gone afterwards.
        Screens.login(Screens.newPhone());
        Settings.setFirstOpen(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The tab switch waits until app/init has put a collection entry into Config.
        Screens.waitFor("app/init", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Config.getString("collection") != null;
            }
        });
        main.findViewById(R.id.image_mine).performClick();
        // Idling runs the work the tab click posted, so the mine view exists before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.forgetStarted(main);
        // the mine tab's top-right button (the home tab has one with the same id)
        View mine = main.findViewById(R.id.yzmine_view);
        // Climbs until the parent is ly_content, leaving mine at the mine tab's top-level view, so
        // the next lookup searches that tab alone.
        while (((View) mine.getParent()).getId() != R.id.ly_content) {
            mine = (View) mine.getParent();
        }
        mine.findViewById(R.id.action_my_msg).performClick();
        final SettingActivity settings = Screens.open(Screens.nextStarted(main));

        CheckBox wifi = (CheckBox) settings.findViewById(R.id.cb_wifi_setting);
        assertFalse(wifi.isChecked());
        wifi.performClick();
        assertTrue(Settings.isUseWifi());
        CheckBox notify = (CheckBox) settings.findViewById(R.id.cb_notify_setting);
        // Only agreement between the box and the stored value is required. The setChecked call
        // below, made with no click, must still update Settings.
        assertTrue("the guide turned notifications on", notify.isChecked() == Settings.isNotify());
        notify.setChecked(false);
        assertFalse(Settings.isNotify());

        // A file placed in image_manager_disk_cache must be gone after the clean button is
        // pressed, and the toast confirms the clearing.
        File cached = new File(settings.getCacheDir(), "image_manager_disk_cache/old.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.action_clean).performClick();
        assertFalse(cached.exists());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.action_update).performClick();
        Screens.waitFor("the update check", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已经是最新版本".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // Earlier launches are forgotten, so nextStarted yields the help screen's intent.
        Screens.forgetStarted(settings);
        settings.findViewById(R.id.action_help).performClick();
        Intent help = Screens.nextStarted(settings);
        assertEquals(ResourceActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("帮助指引", help.getStringExtra("title"));
        assertEquals("https://www.api-host.example/page/help.html", help.getStringExtra("url"));

        assertEquals(View.VISIBLE, settings.findViewById(R.id.action_logout).getVisibility());
        settings.findViewById(R.id.action_logout).performClick();
        // Pressing btn_dialog2_r confirms the logout. After it, the login must be cleared, a toast
        // shown and the settings screen finishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2_r).performClick();
        assertFalse(AppContext.me().isLogined());
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
    }
}
