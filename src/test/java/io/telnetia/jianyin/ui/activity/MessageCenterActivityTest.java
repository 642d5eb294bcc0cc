/*
 * Follows a newly logged-in user from the home screen's unread badge into the message centre,
 * where a new account has three messages. The test opens the second message, which starts an
 * activity with a url extra and must then show as read. It deletes the newest by long press and
 * dialog confirmation, and then marks all as read. Rows are built fresh from the adapter at every
 * check, so they reflect the current data.
 */
package io.telnetia.jianyin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.telnetia.jianyin.R;
import io.telnetia.jianyin.Screens;
import io.telnetia.jianyin.Settings;

/**
 * The unread badge on the home tab, the message centre: open a message (marks it read), delete one.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    /**
     * Building the row from the adapter with no layout pass means a repeated call sees data the
     * adapter has since received.
     */
    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void badgeThenReadOneThenDeleteOne() throws Exception {
        Screens.login(Screens.newPhone());
        // Marks the guide as seen so that MainActivity opens straight onto the home screen.
        Settings.setFirstOpen(false);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final TextView badge = (TextView) main.findViewById(R.id.tv_red_point_msg);
        Screens.waitFor("the unread badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE;
            }
        });
        // All three messages start unread, so the badge shows 3.
        assertEquals("3", badge.getText().toString());

        Screens.forgetStarted(main);
        main.findViewById(R.id.action_my_msg).performClick();
        final MessageCenterActivity center = Screens.open(Screens.nextStarted(main));
        final ListView list = (ListView) center.findViewById(R.id.lv_msg);
        Screens.waitFor("the messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        View gift = row(list, 1);
        assertEquals("新人礼包", ((TextView) gift.findViewById(R.id.item_msg_title)).getText().toString());
        assertEquals(View.VISIBLE, gift.findViewById(R.id.item_msg_red).getVisibility());

        // the shop's gift opens the shop page and is read from then on
        list.performItemClick(gift, 1, 1);
        // The intent is read from the application's shadow rather than from the centre's.
        Intent opened = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YouZanActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://h5.youzan.com/v2/feature/Vnkl7CVAjN", opened.getStringExtra("url"));
        // the mark-read request and the refresh travel apart, so the list is fetched again until
        // the server's answer has the read
        Screens.waitFor("the message read", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checking the row and refreshing in one callable makes each wait pass fetch the
                // list again until the server's answer includes the read, within the 15 s that
                // Screens.waitFor allows.
                boolean read = row(list, 1).findViewById(R.id.item_msg_red).getVisibility() == View.GONE;
                if (!read) {
                    center.onRefresh();
                }
                return read;
            }
        });
        // Only the opened message turns read, and row 0 keeps its red dot.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.item_msg_red).getVisibility());

        // long-press the newest, then "删除"
        View first = row(list, 0);
        String title = ((TextView) first.findViewById(R.id.item_msg_title)).getText().toString();
        // Calls the long-click listener directly for position 0, and the right-hand button of the
        // dialog it shows confirms the deletion.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2_r).performClick();
        Screens.waitFor("the message deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        for (int i = 0; i < 2; i++) {
            // Neither remaining row may carry the deleted message's title.
            assertTrue(!title.equals(((TextView) row(list, i).findViewById(R.id.item_msg_title)).getText().toString()));
        }
        // "全部已读"
        center.findViewById(R.id.action_read_all).performClick();
        Screens.waitFor("all read", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both remaining rows must lose their red dot after the read-all action.
                return row(list, 0).findViewById(R.id.item_msg_red).getVisibility() == View.GONE
                        && row(list, 1).findViewById(R.id.item_msg_red).getVisibility() == View.GONE;
            }
        });
    }
}
