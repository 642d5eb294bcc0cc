package io.galvafen.telnetia.ui.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import io.galvafen.telnetia.Backend;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dao.GoodsDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.fragment.HomeFragment;
import io.galvafen.telnetia.ui.fragment.Member;
import io.galvafen.telnetia.ui.widget.option.DateView;
import io.galvafen.telnetia.ui.widget.option.InputView;
import io.galvafen.telnetia.ui.activity.login.Accounts;

/**
 * Making a product from the shop: a goods item of the list opens its details, "make" opens the
 * template and theme choice (goods with is_theme_display) or, for the others, the photo choice
 * straight away; the theme info must be complete; the work gets its id from the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailsActivityTest {

    @Before
    public void startBackend() {
        Backend.start();
        SelectPhotoActivity1Test.waitForTheBundledCatalogue();
    }

    /**
     * The shop page's goods update (once a process) holds the database in a transaction on a
     * worker while it waits for image downloads that end on the main looper: its end (HomeFragment's
     * isCheckUpdated, set when it succeeded) is awaited before the test touches the database from the
     * main thread. Its loading dialog is no sign of it: any screen's hideMaterLoading closes it.
     */
    static void goodsUpdateEnded() {
        Accounts.waitFor("the goods update", () -> {
            try {
                java.lang.reflect.Field updated = HomeFragment.class.getDeclaredField("isCheckUpdated");
                updated.setAccessible(true);
                return updated.getBoolean(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void shopGoodsThroughDetailsAndThemeToThePhotos() {
        Member.logInNew("maker");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.lv_goods);
        goodsUpdateEnded();
        Accounts.waitFor("the calendar 359 in the shop", () -> position(list, "359") >= 0);
        int position = position(list, "359");
        shadowOf(list).performItemClick(position);

        GoodsDetailsActivity details = Member.opened(main, GoodsDetailsActivity.class);
        details.findViewById(R.id.btn_make).performClick();

        SelectTemplateActivity theme = Member.opened(details, SelectTemplateActivity.class);
        LinearLayout options = (LinearLayout) theme.findViewById(R.id.lly_option_group);
        assertEquals(2, options.getChildCount());
        // the name is left empty first: the theme info is incomplete
        ((InputView) options.getChildAt(0)).getEditText().setText("");
        theme.findViewById(R.id.btn_confirm).performClick();
        Accounts.waitForToast("请完善主题信息");
        assertEquals(null, shadowOf(theme).getNextStartedActivity());

        ((InputView) options.getChildAt(0)).getEditText().setText("我家的台历");
        ((DateView) options.getChildAt(1)).onDateSet(null, 2027, 2, 1);
        ShadowSystemClock.advanceBy(1100, TimeUnit.MILLISECONDS);
        theme.findViewById(R.id.btn_confirm).performClick();

        Accounts.waitFor("the photo choice", () -> shadowOf(theme).peekNextStartedActivity() != null);
        Intent photos = shadowOf(theme).getNextStartedActivity();
        assertEquals(SelectPhotoActivity1.class.getName(), photos.getComponent().getClassName());
        Work work = (Work) photos.getSerializableExtra("param_work");
        assertEquals("我家的台历", work.getWorkName());
        assertEquals("2027-3-01", work.getWorkInfo().get("hitachi_start_date"));
        assertEquals("359", work.getGoodsId());
        assertEquals("3591", work.getTemplateId());
        assertNotNull("the backend's work id", work.getWorkId());
        assertEquals("3591", ((Template) photos.getSerializableExtra("param_template")).getTemplateId());
    }

    @Test
    public void goodsWithoutThemeGoStraightToThePhotosWithTheirFirstTemplate() {
        Member.logInNew("book");
        GoodsDetailsActivity details = details("366");
        details.findViewById(R.id.btn_make).performClick();

        Accounts.waitFor("the photo choice", () -> shadowOf(details).peekNextStartedActivity() != null);
        Intent photos = shadowOf(details).getNextStartedActivity();
        assertEquals(SelectPhotoActivity1.class.getName(), photos.getComponent().getClassName());
        assertEquals("3661", ((Template) photos.getSerializableExtra("param_template")).getTemplateId());
        Work work = (Work) photos.getSerializableExtra("param_work");
        assertEquals("时光照片书", work.getWorkName());
        assertNotNull("the backend's work id", work.getWorkId());
    }

    @Test
    public void makeAsksAVisitorToLogInFirst() {
        GoodsDetailsActivity details = details("361");
        details.findViewById(R.id.btn_make).performClick();
        assertEquals(null, shadowOf(details).getNextStartedActivity());
        assertEquals("您没有登录，请登录后再操作",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog2_message)).getText().toString());
    }

    private static GoodsDetailsActivity details(String goodsId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class);
        intent.putExtra("param_goods", new GoodsDao().getGoodsById(goodsId));
        return Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup().get();
    }

    private static int position(ListView list, String goodsId) {
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            if (goodsId.equals(((Goods) list.getItemAtPosition(i)).getGoodsId())) {
                return i;
            }
        }
        return -1;
    }
}
