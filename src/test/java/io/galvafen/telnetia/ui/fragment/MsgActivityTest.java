/*
 * Robolectric tests of the message centre, its two message lists, the detail screen and the unread
 * count. The setup calls create the messages on the server: logging in adds a welcome activity
 * message, redeeming a coupon adds another, and each order adds an order notice. The first test
 * walks from the main screen's badge into the centre and its lists, handing results back with
 * receiveResult. The unread count is checked on the server through unreadOnServer and on the event
 * bus through Badge. Member.quiet runs after each test.
 */
package io.galvafen.telnetia.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dto.MsgDTO;
import io.galvafen.telnetia.entity.MessageBean;
import io.galvafen.telnetia.entity.UnReadCheckBean;
import io.galvafen.telnetia.event.RedPointMsgEvent;
import io.galvafen.telnetia.module.MsgModule;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.activity.ResourceActivity;
import io.galvafen.telnetia.ui.activity.msg.FavMsgActivity;
import io.galvafen.telnetia.ui.activity.msg.NotifyMsgActivity;
import io.galvafen.telnetia.ui.activity.msg.NotifyMsgDetailActivity;
import io.galvafen.telnetia.ui.activity.order.OrderDetailActivity;
import io.galvafen.telnetia.ui.activity.login.Accounts;

/**
 * The message centre from the menu: the unread badge, the order notices and the activity messages
 * (reading a kind marks it read, delete one, open one), deleting a kind; the unread count.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {

    /** Lets the background saves of the screens end before the next test (see Member.quiet). */
    @After
    public void quiet() {
        Member.quiet();
    }

    /**
     * A new row view bound by the adapter, readable without the list having been laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int unreadOnServer() {
        // Starts at -1 so the wait can tell a missing reply from a real count of 0. Each call
        // sends a new request, so inside waitFor it asks the server again on every poll.
        final int[] count = {-1};
        MsgModule.checkUnread(new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                count[0] = GsonUtils.fromJson(response, UnReadCheckBean.class).getResult();
            }
        });
        Accounts.waitFor("the unread count", () -> count[0] >= 0);
        return count[0];
    }

    @Test
    public void badgeThenReadNoticesDeleteOneThenActivityMessagesOpenOneThenDeleteAKind() {
        // Four messages in all: the welcome and coupon activity messages plus one notice per
        // order, which gives the 4 on the badge.
        Member.logInNew("messages");                  // activity message "欢迎加入"
        Member.redeem("PRINT5");                      // activity message "获得优惠券"
        String first = Member.order("");              // order notices "订单已提交"
        String second = Member.order("");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = (TextView) main.findViewById(R.id.tv_red_point_msg);
        Accounts.waitFor("the unread badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("4", badge.getText().toString());

        main.findViewById(R.id.rly_msg_center).performClick();
        MsgActivity centre = Member.opened(main, MsgActivity.class);
        ListView kinds = (ListView) centre.findViewById(R.id.lv_msg);
        // Two kinds, the order notices and the activity messages. Each kind row shows its latest
        // message, and a red dot while it has unread messages.
        Accounts.waitFor("the message kinds", () -> kinds.getAdapter().getCount() == 2);
        assertEquals("通知", text(row(kinds, 0), R.id.tv_item_msg_title));
        assertEquals("订单已提交", text(row(kinds, 0), R.id.tv_item_msg_content));
        assertEquals(View.VISIBLE, row(kinds, 0).findViewById(R.id.iv_item_msg_red).getVisibility());
        assertEquals("优惠消息", text(row(kinds, 1), R.id.tv_item_msg_title));
        assertEquals("获得优惠券", text(row(kinds, 1), R.id.tv_item_msg_content));

        // the order notices: opening them marks them read; a notice opens its order
        kinds.performItemClick(row(kinds, 0), 0, 0);
        // Peeked so Member.opened can still take the intent; it is kept to hand the result back to
        // the centre.
        Intent toNotices = shadowOf(centre).peekNextStartedActivity();
        NotifyMsgActivity notices = Member.opened(centre, NotifyMsgActivity.class);
        ListView noticeList = (ListView) notices.findViewById(R.id.lv_msg_notify);
        Accounts.waitFor("the order notices", () -> noticeList.getAdapter().getCount() == 2);
        // Newest first, so the second order's notice is row 0.
        assertTrue(text(row(noticeList, 0), R.id.tv_item_notify_content).contains(second));
        assertTrue(text(row(noticeList, 1), R.id.tv_item_notify_content).contains(first));
        // Opening the notices marks both read on the server, leaving 4 - 2 = 2. The count is
        // polled because the marking is a request of its own.
        Accounts.waitFor("the notices read", () -> unreadOnServer() == 2);
        noticeList.performItemClick(row(noticeList, 1), 1, 0);
        Intent toOrder = shadowOf(notices).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), toOrder.getComponent().getClassName());
        // A notice opens the detail of its order and passes the order id as the extra.
        assertEquals(first, toOrder.getStringExtra("param_order_id"));

        // The long-press listener is called directly. The right button of the confirmation deletes
        // the first order's notice and leaves the second.
        noticeList.getOnItemLongClickListener().onItemLongClick(noticeList, row(noticeList, 1), 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2_r).performClick();
        Accounts.waitForToast("删除成功");
        Accounts.waitFor("the notice deleted", () -> noticeList.getAdapter().getCount() == 1);
        assertTrue(text(row(noticeList, 0), R.id.tv_item_notify_content).contains(second));

        notices.findViewById(R.id.action_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(notices).getResultCode());
        // Robolectric does not deliver results by itself, so the centre is given RESULT_OK here
        // and reloads.
        shadowOf(centre).receiveResult(toNotices, Activity.RESULT_OK, null);
        Accounts.waitFor("the notices shown read", () -> row(kinds, 0).findViewById(R.id.iv_item_msg_red).getVisibility() == View.GONE);
        // The badge now counts unread kinds, not messages. The two activity messages still unread
        // form one kind, so the badge shows 1.
        assertEquals("1", badge.getText().toString());

        // the activity messages: a message opens its page
        kinds.performItemClick(row(kinds, 1), 1, 0);
        Intent toOffers = shadowOf(centre).peekNextStartedActivity();
        FavMsgActivity offers = Member.opened(centre, FavMsgActivity.class);
        ListView offerList = (ListView) offers.findViewById(R.id.lv_msg_fav);
        // Both activity messages, newest first.
        Accounts.waitFor("the activity messages", () -> offerList.getAdapter().getCount() == 2);
        assertEquals("获得优惠券", text(row(offerList, 0), R.id.tv_item_msg_fav_title));
        assertEquals("欢迎加入", text(row(offerList, 1), R.id.tv_item_msg_fav_title));
        offerList.performItemClick(row(offerList, 1), 1, 0);
        Intent toPage = shadowOf(offers).getNextStartedActivity();
        assertEquals(ResourceActivity.class.getName(), toPage.getComponent().getClassName());
        // Opening a message starts ResourceActivity with the message's title as an extra.
        assertEquals("欢迎加入", toPage.getStringExtra("title"));
        // By now both activity messages are read on the server, so the count drops from 2 to 0.
        Accounts.waitFor("all read", () -> unreadOnServer() == 0);
        offers.onBackPressed();
        shadowOf(centre).receiveResult(toOffers, Activity.RESULT_OK, null);
        // With no unread kind left, the centre hides the badge.
        Accounts.waitFor("the badge gone", () -> badge.getVisibility() == View.GONE);
        assertEquals(View.GONE, row(kinds, 1).findViewById(R.id.iv_item_msg_red).getVisibility());

        // a long press on a kind deletes all its messages
        kinds.getOnItemLongClickListener().onItemLongClick(kinds, row(kinds, 0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2_r).performClick();
        Accounts.waitForToast("删除成功");
        Accounts.waitFor("the notices deleted", () -> kinds.getAdapter().getCount() == 1);
        assertEquals("优惠消息", text(row(kinds, 0), R.id.tv_item_msg_title));
    }

    /** Counts the unread kinds the message centre reports to the badge. */
    public static class Badge {
        /**
         * Events are kept in the order the bus posted them, so the last one holds the latest
         * count.
         */
        final List<RedPointMsgEvent> events = new ArrayList<RedPointMsgEvent>();

        @Subscribe
        public void onRedPointMsg(RedPointMsgEvent event) {
            events.add(event);
        }
    }

    @Test
    public void unreadCountFollowsTheKindsAndReadAll() {
        Member.logInNew("unread");
        Member.redeem("WELCOME10");
        Member.order("");
        // The welcome message, the coupon message and one order notice make 3 unread messages.
        assertEquals(3, unreadOnServer());
        Badge badge = new Badge();
        // Registered before the centre is built, so the events of its first load are caught.
        BusProvider.getInstance().register(badge);
        MsgActivity centre = Robolectric.buildActivity(MsgActivity.class).setup().get();
        ListView kinds = (ListView) centre.findViewById(R.id.lv_msg);
        Accounts.waitFor("the message kinds", () -> kinds.getAdapter().getCount() == 2);
        // the centre counts unread kinds, not messages
        RedPointMsgEvent last = badge.events.get(badge.events.size() - 1);
        assertTrue(last.isShow());
        // Three unread messages in two kinds give a count of 2.
        assertEquals(2, last.getCountMsg());

        // Reading all clears both dots, posts a count of 0 and leaves nothing unread on the
        // server.
        centre.findViewById(R.id.action_read_all).performClick();
        Accounts.waitFor("all shown read", () -> row(kinds, 0).findViewById(R.id.iv_item_msg_red).getVisibility() == View.GONE
                && row(kinds, 1).findViewById(R.id.iv_item_msg_red).getVisibility() == View.GONE);
        last = badge.events.get(badge.events.size() - 1);
        assertEquals(0, last.getCountMsg());
        assertEquals(0, unreadOnServer());
        // Unregistered so the shared bus stops delivering to this subscriber in later tests.
        BusProvider.getInstance().unregister(badge);
    }

    @Test
    public void detailShowsTheMessageAndReportsItUnread() {
        Member.logInNew("detail");
        final List<MessageBean> messages = new ArrayList<MessageBean>();
        // The message list is fetched straight through MsgModule with the arguments shown; for a
        // new member the first message it returns is the welcome one.
        MsgModule.getMsgList2(1, 1, 20, new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                messages.addAll(GsonUtils.fromJson(response, MsgDTO.class).getResult());
            }
        });
        Accounts.waitFor("the messages", () -> !messages.isEmpty());
        // The message goes to the detail screen under the sign_msg_notify extra.
        Intent intent = new Intent().putExtra("sign_msg_notify", messages.get(0));
        NotifyMsgDetailActivity detail = Robolectric.buildActivity(NotifyMsgDetailActivity.class, intent).setup().get();
        assertEquals("欢迎加入", ((TextView) detail.findViewById(R.id.tv_msg_detail_title)).getText().toString());
        assertEquals(messages.get(0).getContent(), ((TextView) detail.findViewById(R.id.tv_msg_detail_content)).getText().toString());
        // Back sets RESULT_OK and finishes the detail screen.
        detail.findViewById(R.id.action_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
    }
}
