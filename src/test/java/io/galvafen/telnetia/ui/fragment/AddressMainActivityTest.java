/*
 * Tests the address book screens against the backend, for a member logged in afresh before each
 * test. The main test adds two addresses through AddAddressActivity, edits one, makes the other
 * the default through EditAddressActivity, deletes one, and then opens the list in picking mode.
 * Robolectric does not link activities built separately, so each child is built from the intent
 * the list started for a result, and returnResult feeds the finished child's result back to the
 * list, which then reloads. Rows are checked by laying out the ListView and reading each child's
 * receiver name. The other tests check how the cached default in AppContext follows the server.
 */
package io.galvafen.telnetia.ui.fragment;

import static io.galvafen.telnetia.ui.activity.address.AddressBook.logInNewMember;
import static io.galvafen.telnetia.ui.activity.address.AddressBook.onServer;
import static io.galvafen.telnetia.ui.activity.address.AddressBook.saveOnServer;
import static io.galvafen.telnetia.ui.activity.common.Editing.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Address;
import io.galvafen.telnetia.module.AddressModule;
import io.galvafen.telnetia.ui.activity.address.AddAddressActivity;
import io.galvafen.telnetia.ui.activity.address.EditAddressActivity;

/**
 * The address book against the stand-in backend, through the screens: add two addresses, edit one,
 * make the other the default, delete one, and pick one for an order.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressMainActivityTest {

    @Before
    public void logIn() {
        // Each test starts with an empty book on the server.
        logInNewMember();
    }

    @Test
    public void addEditSetDefaultDeleteAndPick() {
        ActivityController<AddressMainActivity> list = Robolectric.buildActivity(AddressMainActivity.class).setup();
        ListView rows = list.get().findViewById(R.id.lv_address);
        // The empty view shows once the first load has answered with no addresses.
        waitFor(list.get().findViewById(R.id.rly_empty_view), View.VISIBLE);

        add(list, "Zhang San", "13800000001", "1 Long Street");
        // Each add is awaited before the next, so the rows appear in the order the addresses were
        // added.
        waitForRows(rows, names("Zhang San"));
        add(list, "Li Si", "13800000002", "2 Short Road");
        waitForRows(rows, names("Zhang San", "Li Si"));
        // the first address is the default, marked in the list and cached
        assertEquals("北京市 北京市 东城区 2 Short Road",
                ((TextView) rows.getChildAt(1).findViewById(R.id.tv_receiver_address)).getText().toString());
        // The first address added became the default, and only its row carries the flag.
        assertTrue(isMarkedDefault(rows, 0));
        assertFalse(isMarkedDefault(rows, 1));
        assertEquals("Zhang San", AppContext.me().getDefaultAddress().getShipName());

        // edit the first one
        ActivityController<EditAddressActivity> edit = openEditor(list, rows, 0);
        ((EditText) edit.get().findViewById(R.id.et_receiver_name)).setText("Zhang Wu");
        edit.get().findViewById(R.id.action_save).performClick();
        // Saving asks for confirmation first. The editor finishes only after the server answers.
        confirm();
        waitUntilFinished(edit.get());
        returnResult(list, edit.get());
        // The list reloads on the returned result and shows the new name in the same row.
        waitForRows(rows, names("Zhang Wu", "Li Si"));
        assertEquals("Zhang Wu", onServer().get(0).getShipName());
        // Editing the default address also updates the cached default.
        assertEquals("Zhang Wu", AppContext.me().getDefaultAddress().getShipName());

        // make the second one the default
        edit = openEditor(list, rows, 1);
        edit.get().findViewById(R.id.tv_set_default).performClick();
        confirm();
        // The label changes once the server has taken the new default, and the cached default has
        // followed by then.
        final TextView setDefault = edit.get().findViewById(R.id.tv_set_default);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已为默认地址".equals(setDefault.getText().toString());
            }
        });
        assertEquals("Li Si", AppContext.me().getDefaultAddress().getShipName());
        // Setting the default does not close the editor, so the test finishes it by hand before
        // returning the result.
        edit.get().finish();
        returnResult(list, edit.get());
        // The flag moves to the second row only after the list reloads on the result.
        waitForDefault(rows, 1);
        assertFalse(isMarkedDefault(rows, 0));
        assertEquals("Li Si", AppContext.me().getDefaultAddress().getShipName());

        // delete the first one
        edit = openEditor(list, rows, 0);
        edit.get().findViewById(R.id.tv_delete).performClick();
        confirm();
        waitUntilFinished(edit.get());
        // Deleting also asks for confirmation, then finishes the editor with a success toast.
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        returnResult(list, edit.get());
        waitForRows(rows, names("Li Si"));
        assertEquals(1, onServer().size());
        // With the first address gone, the only remaining row shows as the default.
        assertTrue(isMarkedDefault(rows, 0));

        // the order screen's picker hands back the tapped address
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), AddressMainActivity.class);
        // This extra puts the list in picking mode, where tapping a row returns the address
        // instead of opening the editor.
        pick.putExtra("sign_order_address", "sign_order_address");
        ActivityController<AddressMainActivity> picker = Robolectric.buildActivity(AddressMainActivity.class, pick).setup();
        ListView pickRows = picker.get().findViewById(R.id.lv_address);
        waitForRows(pickRows, names("Li Si"));
        // Taps the only row. The picker finishes with RESULT_OK and the address in
        // param_address_item.
        pickRows.performItemClick(pickRows.getChildAt(0), 0, 0);
        assertTrue(picker.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        Address picked = (Address) shadowOf(picker.get()).getResultIntent().getSerializableExtra("param_address_item");
        assertEquals("Li Si", picked.getShipName());
        assertEquals("2 Short Road", picked.getShipAddr());
    }

    @Test
    public void emptyBookShowsTheEmptyViewAndDropsTheCachedDefault() {
        // Caches an address that no longer exists on the server.
        AppContext.me().setDefaultAddress(saveOnServerAndForget());
        ActivityController<AddressMainActivity> list = Robolectric.buildActivity(AddressMainActivity.class).setup();
        waitFor(list.get().findViewById(R.id.rly_empty_view), View.VISIBLE);
        assertEquals(View.GONE, list.get().findViewById(R.id.lv_address).getVisibility());
        // Loading an empty book clears the cached default, and the empty view replaces the list.
        assertNull(AppContext.me().getDefaultAddress());
    }

    @Test
    public void withNoDefaultOnTheServerTheFirstIsMarkedAndCached() {
        final Address first = saveOnServer("Zhou Qi", "13800000021", "7 River Road");
        saveOnServer("Wu Ba", "13800000022", "8 Field Road");
        // Deleting the first address saved, which was the default, leaves one address on the
        // server with no default.
        AddressModule.deleteAddress(first, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return onServer().size() == 1;
            }
        });
        assertFalse(onServer().get(0).isDefault());
        ActivityController<AddressMainActivity> list = Robolectric.buildActivity(AddressMainActivity.class).setup();
        ListView rows = list.get().findViewById(R.id.lv_address);
        waitForRows(rows, names("Wu Ba"));
        // The list still marks the first row as the default and caches that address.
        waitForDefault(rows, 0);
        assertEquals("Wu Ba", AppContext.me().getDefaultAddress().getShipName());
    }

    /** An address saved and deleted again: what a stale cache could hold. */
    private static Address saveOnServerAndForget() {
        Address address = saveOnServer("Old", "13800000020", "0 Gone Street");
        // Deleted again after saving, so the returned address points at nothing on the server.
        AddressModule.deleteAddress(address, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return onServer().isEmpty();
            }
        });
        return address;
    }

    /** Fills and saves the add screen the list opens, then hands its result back to the list. */
    private void add(ActivityController<AddressMainActivity> list, String name, String mobile, String street) {
        list.get().findViewById(R.id.tv_add_address).performClick();
        // The list starts the add screen for a result. Its intent is taken from the shadow and the
        // screen is built from it by hand.
        Intent intent = shadowOf(list.get()).getNextStartedActivityForResult().intent;
        assertEquals(AddAddressActivity.class.getName(), intent.getComponent().getClassName());
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.et_receiver_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_receiver_phone)).setText(mobile);
        ((EditText) add.findViewById(R.id.et_receiver_zip)).setText("100000");
        ((EditText) add.findViewById(R.id.et_receiver_detail_address)).setText(street);
        // Opens the region picker, whose positive button accepts the preselected region. Idling
        // lets that choice reach the form before saving.
        add.findViewById(R.id.action_select_address).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        add.findViewById(R.id.action_save).performClick();
        // The add screen finishes only once the server has saved the address, and only then can
        // its result be handed back.
        waitUntilFinished(add);
        returnResult(list, add);
    }

    private ActivityController<EditAddressActivity> openEditor(ActivityController<AddressMainActivity> list, ListView rows, int position) {
        // The position also serves as the item id. The tap makes the list start the editor for a
        // result.
        rows.performItemClick(rows.getChildAt(position), position, position);
        Intent intent = shadowOf(list.get()).getNextStartedActivityForResult().intent;
        assertEquals(EditAddressActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<EditAddressActivity> edit = Robolectric.buildActivity(EditAddressActivity.class, intent).setup();
        // Runs the tasks the editor posted while starting, before the test types into it.
        ShadowLooper.idleMainLooper();
        return edit;
    }

    /** Presses the right-hand ("确定") button of the latest TipDialog. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if no dialog has been shown.
        assertNotNull(dialog);
        dialog.findViewById(R.id.btn_dialog2_r).performClick();
        // Runs what the button posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    private static void returnResult(ActivityController<AddressMainActivity> list, Activity finished) {
        // Gives the list the finished activity's result code and intent as if the activity had
        // returned normally. Idling then starts the reload this triggers.
        shadowOf(list.get()).receiveResult(new Intent(list.get(), finished.getClass()),
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static void waitUntilFinished(final Activity activity) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    private static void waitFor(final View view, final int visibility) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Used, for example, with View.VISIBLE for the empty view.
                return view.getVisibility() == visibility;
            }
        });
    }

    private static void waitForRows(final ListView rows, final List<String> names) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An exact match, so extra rows, a wrong order or a missing label prefix keep the
                // wait going.
                return shown(rows).equals(names);
            }
        });
    }

    private static void waitForDefault(final ListView rows, final int position) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isMarkedDefault(rows, position);
            }
        });
    }

    /** The receiver names the list rows show. */
    private static List<String> shown(ListView rows) {
        // A ListView creates its child rows only during layout. Measuring and laying out at 1080
        // by 1920 makes the rows exist; without this, getChildCount stays at zero.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_receiver_name)).getText().toString());
        }
        return names;
    }

    private static boolean isMarkedDefault(ListView rows, int position) {
        shown(rows);
        // Returns false instead of failing while the row does not exist yet, so waitForDefault
        // keeps waiting.
        return rows.getChildCount() > position
                && rows.getChildAt(position).findViewById(R.id.tv_default_flag).getVisibility() == View.VISIBLE;
    }

    private static List<String> names(String... names) {
        List<String> list = new ArrayList<String>();
        for (String name : names) {
            // Each row shows the name after this label, so names("X") gives the expected list
            // "收货人：X".
            list.add("收货人：" + name);
        }
        return list;
    }
}
