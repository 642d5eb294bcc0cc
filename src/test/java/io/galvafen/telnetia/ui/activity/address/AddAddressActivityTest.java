/*
 * Opens AddAddressActivity for a freshly logged-in member and fills its three text fields and its
 * area picker through the views, then presses save and idles the main looper. Local checks show
 * their toast at once. The server's check and a successful save arrive later, so those tests poll
 * with waitUntil. A refusal ends with settle, which lets late replies come in before the test
 * asserts that the screen stayed open, that the server holds no address and that no default is
 * cached. The area picker is driven wheel by wheel through its value-change listener, as a swipe
 * would drive it.
 */
package io.galvafen.telnetia.ui.activity.address;

import static io.galvafen.telnetia.ui.activity.address.AddressBook.logInNewMember;
import static io.galvafen.telnetia.ui.activity.address.AddressBook.onServer;
import static io.galvafen.telnetia.ui.activity.address.AddressBook.settle;
import static io.galvafen.telnetia.ui.activity.common.Editing.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Address;

/**
 * The add-address form: its checks, and the default address it caches.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAddressActivityTest {

    /**
     * Reassigned when the default-address test opens a second form, so the wait conditions read
     * the form in use.
     */
    private AddAddressActivity screen;

    @Before
    public void openForm() {
        // Each test starts with a new member, so the server's address list and the cached default
        // both begin empty.
        logInNewMember();
        screen = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
    }

    @Test
    public void emptyNameIsRefusedWithTheFormsMessage() {
        fill("", "13800000011", "3 Hill Lane");
        // An area is picked so that the empty name is the only reason for refusal.
        pickFirstArea();
        save();
        assertEquals("收货人姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertNothingSaved();
    }

    @Test
    public void noAreaIsRefusedWithTheFormsMessage() {
        fill("Wang Wu", "13800000012", "3 Hill Lane");
        // No area is picked, which leaves the area as the only missing field.
        save();
        assertEquals("省市区不能为空", ShadowToast.getTextOfLatestToast());
        assertNothingSaved();
    }

    @Test
    public void malformedMobileIsRefusedWithTheServersMessage() {
        // 12345 passes the form's own checks and is refused by the server, so the test polls for
        // its toast.
        fill("Wang Wu", "12345", "3 Hill Lane");
        pickFirstArea();
        save();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "手机号码格式不正确".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNothingSaved();
    }

    @Test
    public void firstSavedAddressBecomesTheCachedDefault() {
        assertNull(AppContext.me().getDefaultAddress());
        fill("Wang Wu", "13800000013", "3 Hill Lane");
        pickFirstArea();
        // Accepting the picker's first entries sets the area text to 北京市 北京市 东城区, joined by
        // spaces.
        assertEquals("北京市 北京市 东城区", ((TextView) screen.findViewById(R.id.tv_receiver_address)).getText().toString());
        save();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        Address cached = AppContext.me().getDefaultAddress();
        assertEquals("Wang Wu", cached.getShipName());
        // The cached area is kept in the joined form with a prefix, slashes and a trailing number,
        // not as the spaced display text.
        assertEquals("mainland:北京市/北京市/东城区:110101", cached.getShipArea());
        assertEquals(1, onServer().size());

        // a second address leaves the cached default alone
        screen = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        fill("Zhao Liu", "13800000014", "4 Lake Road");
        pickFirstArea();
        save();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // The server now holds two addresses, yet the cached default is still the first one.
        assertEquals(2, onServer().size());
        assertEquals("Wang Wu", AppContext.me().getDefaultAddress().getShipName());
    }

    @Test
    public void anotherProvinceShowsAndReturnsItsFirstCity() {
        // The wheels are turned province, city, then province again. This checks that changing the
        // province resets the city to its first entry, even after another city was chosen.
        screen.findViewById(R.id.action_select_address).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        turn(dialog, R.id.np_province, 2); // 广东省
        turn(dialog, R.id.np_city, 1); // 深圳市
        turn(dialog, R.id.np_province, 3); // 浙江省
        NumberPicker city = (NumberPicker) dialog.findViewById(R.id.np_city);
        // getValue is an index into the displayed values, so the shown name is read through that
        // array.
        assertEquals("杭州市", city.getDisplayedValues()[city.getValue()]);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the chosen area reach the form's text view before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("浙江省 杭州市 上城区", ((TextView) screen.findViewById(R.id.tv_receiver_address)).getText().toString());
    }

    /** Turns a wheel of the area picker to index, as a swipe does. */
    private void turn(AlertDialog dialog, int id, int index) {
        NumberPicker picker = (NumberPicker) dialog.findViewById(id);
        int old = picker.getValue();
        // setValue does not notify the listener, so the listener stored by the shadow is called by
        // hand with the old and new indexes.
        picker.setValue(index);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, index);
    }

    /**
     * Sets the name, mobile and street fields; the area is left to pickFirstArea.
     */
    private void fill(String name, String mobile, String street) {
        ((EditText) screen.findViewById(R.id.et_receiver_name)).setText(name);
        ((EditText) screen.findViewById(R.id.et_receiver_phone)).setText(mobile);
        ((EditText) screen.findViewById(R.id.et_receiver_detail_address)).setText(street);
    }

    /** Opens the area picker and accepts what it shows first. */
    private void pickFirstArea() {
        screen.findViewById(R.id.action_select_address).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the picker's result reach the form before the next step.
        ShadowLooper.idleMainLooper();
    }

    private void save() {
        screen.findViewById(R.id.action_save).performClick();
        // One idle settles the local checks only; replies from the server may still be pending.
        ShadowLooper.idleMainLooper();
    }

    private void assertNothingSaved() {
        // settle runs first, so a late save reply would show up before the three checks.
        settle();
        assertFalse(screen.isFinishing());
        assertTrue(onServer().isEmpty());
        assertNull(AppContext.me().getDefaultAddress());
    }
}
