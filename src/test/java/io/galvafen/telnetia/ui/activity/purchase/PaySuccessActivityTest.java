/*
 * Checks the payment result screen with a real order. order creates one through OrderModule.create
 * with a fixed address and shipping, and detailJson fetches the detail's result object as raw
 * JSON, which becomes the screen's param_order_result extra. The test waits for the upload status
 * row, taps share, and collects the two activities the screen starts, in whichever order they
 * arrive. It then submits the questionnaire that was opened. Both helpers block through
 * Editing.waitUntil until their listener has stored a value.
 */
package io.galvafen.telnetia.ui.activity.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonParser;

import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Order;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.module.OrderModule;
import io.galvafen.telnetia.ui.activity.QuestionnaireActivity;
import io.galvafen.telnetia.ui.activity.address.AddressBook;
import io.galvafen.telnetia.ui.activity.work.SavedWorks;
import io.galvafen.telnetia.ui.activity.common.Editing;

/** The payment result: the order, the upload progress of its work, sharing it, and the questionnaire. */
@RunWith(RobolectricTestRunner.class)
public class PaySuccessActivityTest {

    @Test
    public void resultShowsUploadDoneSharesAndTakesTheQuestionnaire() {
        AddressBook.logInNewMember();
        final Work card = SavedWorks.save("361", "贺卡作品");
        String orderId = order(card);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class);
        intent.putExtra("param_order_result", detailJson(orderId));
        final PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class, intent).setup().get();
        // 15.00 and ordinary delivery
        assertEquals("25.00", ((TextView) success.findViewById(R.id.tv_price)).getText().toString());
        final LinearLayout upload = (LinearLayout) success.findViewById(R.id.lly_upload_status);
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One status row appears for the order's single work.
                return upload.getChildCount() == 1;
            }
        });
        // the work has no photo left to upload
        assertEquals("图片上传完成，您的订单进入制作阶段", ((TextView) upload.findViewById(R.id.tv_upload_pic)).getText().toString());

        success.findViewById(R.id.action_share).performClick();
        // Picks the share option in the dialog that the share button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_share_wx).performClick();
        // the screen opens the questionnaire (from a timer) and the share sheet with the backend's link to the work
        final String link = "http://www.shop.example/share/work/" + card.getWorkId();
        final List<Intent> started = new ArrayList<Intent>();
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll drains every intent started so far, because the two arrive at
                // different times; the wait ends once two have been collected.
                for (Intent next = shadowOf(success).getNextStartedActivity(); next != null; next = shadowOf(success).getNextStartedActivity()) {
                    started.add(next);
                }
                return started.size() == 2;
            }
        });
        // The questionnaire intent names a component and the chooser does not, which tells the two
        // apart whatever order they came in.
        Intent questionnaire = started.get(0).getComponent() != null ? started.get(0) : started.get(1);
        Intent chooser = started.get(0).getComponent() != null ? started.get(1) : started.get(0);
        assertEquals(QuestionnaireActivity.class.getName(), questionnaire.getComponent().getClassName());
        assertEquals(orderId, questionnaire.getStringExtra("orderId"));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, and that intent's text must contain
        // the link built from the work id.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(link));

        final QuestionnaireActivity answer = Robolectric.buildActivity(QuestionnaireActivity.class, questionnaire).setup().get();
        ((RatingBar) answer.findViewById(R.id.rb_stars)).setRating(4);
        ((EditText) answer.findViewById(R.id.et_content)).setText("很满意");
        // A rating of 4 with text is submitted; success finishes the screen and shows the
        // thank-you toast.
        answer.findViewById(R.id.btn_submit).performClick();
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.isFinishing();
            }
        });
        assertEquals("感谢您的评价", ShadowToast.getTextOfLatestToast());
    }

    /** Orders the work through OrderModule as the order screen sends it; returns the order id. */
    private static String order(Work work) {
        Order order = new Order();
        order.setName("王五");
        order.setMobile("13700000000");
        // The area string holds a region, a province/city/district path and a code, separated by
        // colons.
        order.setArea("mainland:北京市/北京市/东城区:110101");
        order.setAddr("东单1号");
        order.setShippingId("1");
        order.setCoupon("");
        // One item: goods 361, quantity 1 and a single copy, tied to the saved work by its work
        // id.
        order.setObjects("[{\"goods_id\":\"361\",\"product_id\":\"3611\",\"quantity\":\"1\",\"copies\":1,\"work_id\":\"" + work.getWorkId() + "\"}]");
        final AtomicReference<String> orderId = new AtomicReference<String>();
        OrderModule.create(order, new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                // Keeps only result.order_id from the create response.
                orderId.set(JsonParser.parseString(response).getAsJsonObject().getAsJsonObject("result").get("order_id").getAsString());
            }
        });
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orderId.get() != null;
            }
        });
        return orderId.get();
    }

    /** The order detail as PaymentActivity hands it on. */
    private static String detailJson(String orderId) {
        final AtomicReference<String> result = new AtomicReference<String>();
        OrderModule.getOrderDetail(orderId, new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                // Re-serializes only the "result" member, not the whole response.
                result.set(JsonParser.parseString(response).getAsJsonObject().get("result").toString());
            }
        });
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.get() != null;
            }
        });
        return result.get();
    }
}
