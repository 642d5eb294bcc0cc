/*
 * Robolectric test of logging out from the settings screen, reached through the main screen's
 * menu. A new phone account is registered and logged in through Accounts, the main screen is
 * built, and settings is started from the intent the main screen sent. Confirming the dialog must
 * end the login in AppContext, close settings and switch the main screen, still open, back to its
 * login view.
 */
package io.galvafen.telnetia.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.activity.login.Accounts;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Before
    public void startBackend() {
        Accounts.startBackend();
    }

    @Test
    public void logoutFromSettingsPutsLoginAndRegisterBackInTheMenu() {
        // A new phone number each run keeps the registration from clashing with an account already
        // made.
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret1");
        Accounts.logIn(phone, "secret1");
        MainActivity main = Accounts.openMainScreen().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_user_info).getVisibility());

        main.findViewById(R.id.lly_settings).performClick();
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.action_logout).getVisibility());
        settings.findViewById(R.id.action_logout).performClick();
        // The confirmation is the latest dialog shown, and its right button goes ahead with the
        // logout.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_dialog2_r).performClick();

        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertFalse(AppContext.me().isLogined());
        assertTrue(settings.isFinishing());
        // This is the same main screen instance built before the logout, so these checks show the
        // logout reaching a screen already on display.
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_user_info).getVisibility());
        assertEquals("", ((TextView) main.findViewById(R.id.tv_account)).getText().toString());
    }
}
