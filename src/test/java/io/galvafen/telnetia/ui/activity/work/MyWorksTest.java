/*
 * Tests the list of my works on the main screen and the screen of a single work, for a new member
 * whose works SavedWorks saves and uploads. The list test opens MainActivity on ProductFragment,
 * waits until the adapter holds both works, then checks the rows and the buy action. The detail
 * tests open WorkDetailActivity on a work's local id and check the price, buying, deleting and the
 * edit label, which depends on whether the work is locked. After each test, the teardown waits
 * until no MaterialDialog is showing.
 */
package io.galvafen.telnetia.ui.activity.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.afollestad.materialdialogs.MaterialDialog;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.WorkLocalStatus;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.activity.address.AddressBook;
import io.galvafen.telnetia.ui.activity.purchase.OrderInfoActivity;
import io.galvafen.telnetia.ui.fragment.ProductFragment;
import io.galvafen.telnetia.ui.activity.common.Editing;

/** My works in the main screen and a work's own screen: prices, buying, deleting. */
@RunWith(RobolectricTestRunner.class)
public class MyWorksTest {

    /** The shop page behind my works updates the goods in a transaction on a worker thread; waits for its end. */
    @After
    public void waitForTheGoodsUpdate() {
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A MaterialDialog still showing means the goods update is running, so the wait
                // ends only when none is showing.
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof MaterialDialog && dialog.isShowing()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void myWorksListsBothWorksWithPricesAndBuysBothSelected() {
        AddressBook.logInNewMember();
        // Two different goods, so each row carries its own price.
        Work calendar = SavedWorks.save("359", "台历作品");
        Work wallCalendar = SavedWorks.save("360", "挂历作品");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Opens the main screen on the product page, which lists my works.
        intent.putExtra("param_home_page", ProductFragment.class);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.lv_pro);
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter appears only after the works have loaded, so both a null adapter and
                // a partial count keep the wait going.
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            // A null convertView makes the adapter build every row afresh, without the list being
            // laid out.
            android.view.View row = list.getAdapter().getView(i, null, list);
            shown.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_price)).getText());
        }
        // Compared as sets because the test does not fix the order of the rows.
        assertEquals(new HashSet<String>(Arrays.asList("台历作品 ¥68", "挂历作品 ¥78")), new HashSet<String>(shown));

        // Buying with nothing selected starts no screen and shows a tip asking for a work.
        main.findViewById(R.id.action_buy).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("请选择作品", ((TextView) main.findViewById(R.id.tv_tip_content)).getText().toString());
        // After all works are selected, buying opens the order screen with both local ids in
        // param_work_list.
        main.findViewById(R.id.rly_all).performClick();
        main.findViewById(R.id.action_buy).performClick();
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(new HashSet<String>(Arrays.asList(calendar.getLocalId(), wallCalendar.getLocalId())),
                new HashSet<String>(order.getStringArrayListExtra("param_work_list")));
    }

    @Test
    public void workScreenShowsThePriceBuysAndDeletesOnlyAnOpenWork() {
        AddressBook.logInNewMember();
        Work open = SavedWorks.save("361", "贺卡作品");
        WorkDetailActivity detail = open(open);
        // The price is shown without decimals.
        assertEquals("¥15", ((TextView) detail.findViewById(R.id.tv_price)).getText().toString());

        detail.findViewById(R.id.action_buy).performClick();
        // Buying asks for confirmation first, and the right-hand dialog button goes ahead.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2_r).performClick();
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(open.getLocalId(), buy.getStringExtra("param_work_local_id"));

        Work ordered = SavedWorks.save("362", "已下单作品");
        // A LOCKED local state makes this work count as already ordered.
        new WorkDao().updateWorkLocalState(ordered.getLocalId(), WorkLocalStatus.LOCKED.name());
        WorkDetailActivity lockedDetail = open(ordered);
        // A locked work offers a preview instead of editing.
        assertEquals("预  览", ((TextView) lockedDetail.findViewById(R.id.action_edit)).getText().toString());
        lockedDetail.findViewById(R.id.action_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2_r).performClick();
        // After the confirmation, deleting is refused with a toast, and the work stays in the
        // database.
        assertEquals("已提交订单的作品不可删除", ShadowToast.getTextOfLatestToast());
        assertTrue(new WorkDao().getWorkByLocalId(ordered.getLocalId()) != null);

        // The open work still offers continued editing. Deleting it removes the record and closes
        // the screen.
        assertEquals("继续编辑", ((TextView) detail.findViewById(R.id.action_edit)).getText().toString());
        detail.findViewById(R.id.action_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2_r).performClick();
        assertEquals("作品已删除", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        assertNull(new WorkDao().getWorkByLocalId(open.getLocalId()));
    }

    @Test
    public void workScreenComesBackAfterTheWorkWasRemovedInTheEditor() {
        AddressBook.logInNewMember();
        Work card = SavedWorks.save("361", "贺卡作品");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkDetailActivity.class);
        intent.putExtra("param_work_id", card.getLocalId());
        ActivityController<WorkDetailActivity> detail = Robolectric.buildActivity(WorkDetailActivity.class, intent).setup();
        // Leaves for the editor, and the work is then removed behind the screen's back.
        detail.get().findViewById(R.id.action_edit).performClick();
        new WorkDao().remove(card);
        // The restart path is how the screen comes back from the editor, and it must still show
        // its label after the work is gone.
        detail.pause().stop().restart().start().resume();
        assertEquals("继续编辑", ((TextView) detail.get().findViewById(R.id.action_edit)).getText().toString());
    }

    /**
     * Builds the detail screen for the work's local id through the full setup lifecycle.
     */
    private static WorkDetailActivity open(Work work) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkDetailActivity.class);
        intent.putExtra("param_work_id", work.getLocalId());
        return Robolectric.buildActivity(WorkDetailActivity.class, intent).setup().get();
    }
}
