package io.galvafen.telnetia.ui.activity.photobook;

import static io.galvafen.telnetia.ui.activity.address.AddressBook.logInNewMember;
import static io.galvafen.telnetia.ui.activity.common.Editing.openEditor;
import static io.galvafen.telnetia.ui.activity.common.Editing.settle;
import static io.galvafen.telnetia.ui.activity.common.Editing.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.ui.activity.common.TemplatePreviewerActivity;
import io.galvafen.telnetia.util.data.MyPreferences;

/**
 * The photo book editor (goods 366): its cover, then its pages turned in the curl view.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoBookCurlActivityTest {

    @Test
    public void showsTheCoverThenTurnsThePages() {
        final PhotoBookCurlActivity book = openEditor(PhotoBookCurlActivity.class, "366", 10);
        final ImageView cover = (ImageView) book.findViewById(R.id.iv_cover);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cover.getDrawable() instanceof BitmapDrawable;
            }
        });
        assertNotNull(((BitmapDrawable) cover.getDrawable()).getBitmap());
        TextView title = (TextView) book.findViewById(R.id.tv_title);
        String goods = title.getText().toString().split(" ")[0];
        assertEquals(goods + " 封底 / " + goods + " 封面", title.getText().toString());

        ((ViewPager) book.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertEquals(goods + " (封面/01)", title.getText().toString());
        View curl = book.findViewById(R.id.curl);
        fling(curl);
        settle(1);
        assertEquals(goods + "  (02/03)", title.getText().toString());
        // The first turn onto the 2/3 spread opens the one-time guide overlay, and marks it shown.
        assertFalse(MyPreferences.activityIsGuided(book, "is_photo_book"));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyPreferences.activityIsGuided(book, "is_photo_book");
            }
        });
        fling(curl);
        settle(1);
        assertEquals(goods + "  (04/05)", title.getText().toString());
        fling(curl);
        settle(1);
        fling(curl);
        settle(1);
        assertEquals(goods + "  (08/09)", title.getText().toString());
        back(curl);
        settle(1);
        back(curl);
        settle(1);
        assertEquals(goods + "  (04/05)", title.getText().toString());

        // A tap on the right-hand page opens it in the page editor.
        long t = SystemClock.uptimeMillis();
        float x = curl.getWidth() * 0.75f;
        float y = curl.getHeight() / 2f;
        curl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        curl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(1);
        Intent edit = shadowOf(book).getNextStartedActivity();
        assertEquals(PhotoBookEditModeActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(5, edit.getIntExtra("param_work_page", -1));
        Robolectric.buildActivity(PhotoBookEditModeActivity.class, edit).setup();
    }

    @Test
    public void fullScreenPreviewShowsEveryPageAndKeepsTheWork() {
        logInNewMember();
        PhotoBookCurlActivity book = openEditor(PhotoBookCurlActivity.class, "366", 10);
        final ImageView cover = (ImageView) book.findViewById(R.id.iv_cover);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cover.getDrawable() instanceof BitmapDrawable;
            }
        });
        book.findViewById(R.id.action_full_mode).performClick();
        Intent full = shadowOf(book).getNextStartedActivity();
        assertEquals(TemplatePreviewerActivity.class.getName(), full.getComponent().getClassName());
        TemplatePreviewerActivity preview = Robolectric.buildActivity(TemplatePreviewerActivity.class, full).setup().get();

        // The cover alone, the first page beside a blank, then the pages two by two.
        int pages = AppContext.me().getTemplateHelper().getPageCount();
        final int rows = 2 + (pages - 1) / 2;
        final ListView list = (ListView) preview.findViewById(R.id.list_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == rows;
            }
        });
        settle(1);
        assertEquals(rows, list.getAdapter().getCount());

        Work work = AppContext.me().getTemplateHelper().getWork();
        assertNull(new WorkDao().getWorkByLocalId(work.getLocalId()));
        preview.findViewById(R.id.action_add_buy).performClick();
        Work kept = new WorkDao().getWorkByLocalId(work.getLocalId());
        assertEquals(work.getContent(), kept.getContent());
        assertEquals(AppContext.me().getLoginData().getAccountinfo().getId(), kept.getAccountId());
    }

    /** A quick swipe from left to right over the view. */
    private static void back(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float left = view.getWidth() * 0.1f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, left + 200, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, left + 400, y, 0));
    }

    /** A quick swipe from right to left over the view. */
    private static void fling(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float right = view.getWidth() * 0.9f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, right - 200, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, right - 400, y, 0));
    }
}
