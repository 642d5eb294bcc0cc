/*
 * Checks the order screens of a freshly logged-in member. The orders list must show one status
 * text per order, newest first. An unpaid order's details screen must show its receiver, price and
 * quantity and let the order be cancelled. One test cancels through OrderModule directly; the
 * other uses the details button and confirm dialog, which must also post a CancelOrderEvent on the
 * Otto bus carrying the index the screen was opened with.
 */
package io.galvafen.telnetia.ui.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.squareup.otto.Subscribe;

import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.event.CancelOrderEvent;
import io.galvafen.telnetia.module.OrderModule;
import io.galvafen.telnetia.ui.activity.address.AddressBook;
import io.galvafen.telnetia.ui.activity.purchase.OrderAssert;
import io.galvafen.telnetia.ui.fragment.Member;
import io.galvafen.telnetia.ui.fragment.OrderPageActivity;
import io.galvafen.telnetia.ui.activity.common.Editing;

/** The orders list with its status texts, and an order's details with cancelling it while unpaid. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    @Test
    public void ordersListShowsEachOrdersStatus() {
        AddressBook.logInNewMember();
        // Two orders are made and only the second is cancelled, so the list should read the
        // cancelled order first, then the unpaid one.
        Member.order("");
        final String cancelled = Member.order("");
        // A one-element array lets the anonymous listener set a flag through a final reference,
        // and waitUntil then reads it.
        final boolean[] done = new boolean[1];
        OrderModule.cancelOrder(cancelled, new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                done[0] = true;
            }
        });
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });

        OrderPageActivity orders = Robolectric.buildActivity(OrderPageActivity.class).setup().get();
        final ListView list = (ListView) orders.findViewById(R.id.lv_order);
        // The list fills from the backend, so the test waits for exactly two status texts before
        // comparing them.
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return statusTexts(list).size() == 2;
            }
        });
        // newest first
        assertEquals(Arrays.asList("已作废", "未支付"), statusTexts(list));
    }

    @Test
    public void unpaidOrderShowsItsDetailsAndIsCancelled() {
        AddressBook.logInNewMember();
        String orderId = Member.order("");
        final List<Integer> cancelledIndexes = new ArrayList<Integer>();
        // The Otto bus delivers CancelOrderEvent to this object's @Subscribe method, which
        // collects the order index of every event.
        Object listener = new Object() {
            @Subscribe
            public void onCancel(CancelOrderEvent event) {
                cancelledIndexes.add(event.getOrderIndex());
            }
        };
        BusProvider.getInstance().register(listener);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        intent.putExtra("param_order_id", orderId);
        // The index is only passed through: the cancel event must report this same 3.
        intent.putExtra("param_order_index", 3);
        final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        final TextView status = (TextView) detail.findViewById(R.id.tv_order_status);
        // The unpaid status text marks that the details have loaded, before their fields are read.
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "订单状态：未支付".equals(status.getText().toString());
            }
        });
        assertTrue(((TextView) detail.findViewById(R.id.tv_receiver_name)).getText().toString().contains("张三"));
        assertEquals("13900000000", ((TextView) detail.findViewById(R.id.tv_receiver_phone_number)).getText().toString());
        // two of goods 363 at 0.50: the price of one beside the quantity
        assertEquals("¥0.5 × 2P", ((TextView) detail.findViewById(R.id.tv_goods_price_and_quantity)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_cancel_order).getVisibility());

        detail.findViewById(R.id.btn_cancel_order).performClick();
        // The dialog's right button confirms the cancel; the status text must then switch to the
        // cancelled one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2_r).performClick();
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已作废".equals(status.getText().toString());
            }
        });
        // The listener is unregistered before asserting, so a failed assertion does not leave it
        // on the shared bus.
        BusProvider.getInstance().unregister(listener);
        assertEquals(Arrays.asList(3), cancelledIndexes);
        // The backend's own record must agree with the screen.
        assertEquals("已作废", OrderAssert.detail(orderId).getOrderStatus());
    }

    /** The status texts of the orders' rows, top to bottom. */
    private static List<String> statusTexts(ListView list) {
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter ends the loop at once with an empty list, so the wait above keeps polling
        // rather than failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so rows not on
            // screen are read too; rows without the status view are skipped.
            TextView text = (TextView) adapter.getView(i, null, list).findViewById(R.id.tv_order_status);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
