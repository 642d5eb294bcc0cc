/*
 * Drives the photo book curl editor under Robolectric. Each test opens goods 366 through
 * Editing.openEditor and waits for the cover or the page bitmaps to load. It then feeds synthetic
 * swipes and taps into the curl view and checks the title, the started intents and the stored
 * work. Page counts, page bitmaps and titles are read from the shared TemplateHelper in AppContext
 * rather than from views. After each turn, settle lets the animation run before the title is read.
 * photosOnThePages tells which photo sits on each page from the colour painted into it, so a new
 * layout can be compared by content.
 */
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.ShowType;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.image.GGlide;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.ui.activity.common.TemplatePreviewerActivity;
import io.galvafen.telnetia.util.data.MyPreferences;

/**
 * The photo book editor (goods 366): its cover, then its pages turned in the curl view, and laid out
 * again from the same photos (重新排版).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoBookCurlActivityTest {

    @Test
    public void showsTheCoverThenTurnsThePages() {
        // The last argument is the number of photos; the reload test waits for exactly 11 distinct
        // photos after passing 11.
        final PhotoBookCurlActivity book = openEditor(PhotoBookCurlActivity.class, "366", 10);
        final ImageView cover = (ImageView) book.findViewById(R.id.iv_cover);
        // The cover loads asynchronously, so the cast two lines down would fail until the
        // ImageView holds a BitmapDrawable.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cover.getDrawable() instanceof BitmapDrawable;
            }
        });
        assertNotNull(((BitmapDrawable) cover.getDrawable()).getBitmap());
        TextView title = (TextView) book.findViewById(R.id.tv_title);
        // The goods name is taken as the title's first space-separated word, so no assertion
        // hard-codes it; a title "X 封底 / X 封面" gives "X".
        String goods = title.getText().toString().split(" ")[0];
        assertEquals(goods + " 封底 / " + goods + " 封面", title.getText().toString());

        ((ViewPager) book.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Moving the pager to item 1 leaves the cover screen for the curl view, and the title
        // switches to the cover/01 form.
        assertEquals(goods + " (封面/01)", title.getText().toString());
        View curl = book.findViewById(R.id.curl);
        fling(curl);
        settle(1);
        // One fling turns one spread, from cover/01 to 02/03; the curl titles carry two spaces
        // before the bracket.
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
        // Each turn adds two pages, so two more flings from 04/05 reach 08/09.
        fling(curl);
        settle(1);
        fling(curl);
        settle(1);
        assertEquals(goods + "  (08/09)", title.getText().toString());
        // Two back swipes from 08/09 return two spreads, to 04/05.
        back(curl);
        settle(1);
        back(curl);
        settle(1);
        assertEquals(goods + "  (04/05)", title.getText().toString());

        // A tap on the right-hand page opens it in the page editor.
        long t = SystemClock.uptimeMillis();
        // Three quarters of the width lands on the right-hand page of the 04/05 spread, so the
        // edit intent should carry page 5.
        float x = curl.getWidth() * 0.75f;
        float y = curl.getHeight() / 2f;
        curl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart, with no move between them, reads as a tap
        // rather than a swipe.
        curl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(1);
        Intent edit = shadowOf(book).getNextStartedActivity();
        assertEquals(PhotoBookEditModeActivity.class.getName(), edit.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the assertion instead of passing as page 0.
        assertEquals(5, edit.getIntExtra("param_work_page", -1));
        // Building the started activity from that exact intent checks that the edit screen can set
        // itself up from it.
        Robolectric.buildActivity(PhotoBookEditModeActivity.class, edit).setup();
    }

    @Test
    public void fullScreenPreviewShowsEveryPageAndKeepsTheWork() {
        // A member must be logged in, because adding to the cart stores the work under the
        // member's account id, which is checked at the end.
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
        // Worked example: 11 pages give 2 + (11 - 1) / 2 = 7 rows: the cover, page 1 beside a
        // blank, then five pairs.
        final int rows = 2 + (pages - 1) / 2;
        final ListView list = (ListView) preview.findViewById(R.id.list_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == rows;
            }
        });
        // The count can match before the rows are bound, so the looper is settled before the count
        // is asserted again.
        settle(1);
        assertEquals(rows, list.getAdapter().getCount());

        Work work = AppContext.me().getTemplateHelper().getWork();
        // The work is not yet in the database; only the add-to-buy tap stores it, with the same
        // content and the member's id.
        assertNull(new WorkDao().getWorkByLocalId(work.getLocalId()));
        preview.findViewById(R.id.action_add_buy).performClick();
        Work kept = new WorkDao().getWorkByLocalId(work.getLocalId());
        assertEquals(work.getContent(), kept.getContent());
        assertEquals(AppContext.me().getLoginData().getAccountinfo().getId(), kept.getAccountId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reloadLaysTheSamePhotosOutAgain() {
        // No guide overlay on the turns.
        MyPreferences.setIsGuided(RuntimeEnvironment.getApplication(), "is_photo_book");
        PhotoBookCurlActivity book = openEditor(PhotoBookCurlActivity.class, "366", 11);
        final TemplateHelper helper = AppContext.me().getTemplateHelper();
        // The wait only ends once every page shows a photo and 11 distinct photo colours appear
        // across all pages.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Set<Integer> shown = photosOnThePages(helper);
                return shown != null && shown.size() == 11;
            }
        });
        // The photo set and the titles are snapshotted before the reload, to compare with the
        // pages drawn after it.
        final Set<Integer> photos = photosOnThePages(helper);
        List<String> titles = titles(helper);
        ((ViewPager) book.findViewById(R.id.view_pager)).setCurrentItem(1);
        View curl = book.findViewById(R.id.curl);
        // Two turns move the curl view off the first spread before the reload is tapped.
        fling(curl);
        settle(1);
        fling(curl);
        settle(1);

        book.findViewById(R.id.action_reload).performClick();
        // The pages are laid out again 250 ms after the tap, then drawn from the same photos.
        settle(1);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A set comparison ignores which page each photo lands on; it only checks that the
                // same photos are shown.
                return photos.equals(photosOnThePages(helper));
            }
        });
        assertEquals(titles, titles(helper));
    }

    /**
     * The photos the pages show, each page's by the red (5 bits) of the colour Editing.photo paints
     * it (green 120, blue 200) that covers most of the page; null while a page shows none on a tenth
     * of it.
     */
    private static Set<Integer> photosOnThePages(TemplateHelper helper) {
        // Only every fourth pixel is sampled in each direction, so each sample stands for a 4x4
        // block of 16 pixels; this is where the factor 16 below comes from.
        Set<Integer> photos = new HashSet<Integer>();
        for (int i = 0; i < helper.getPageCount(); i++) {
            Bitmap page = helper.getPageBitmapByPosition(i, ShowType.ALL);
            int[] reds = new int[32];
            for (int x = 0; x < page.getWidth(); x += 4) {
                for (int y = 0; y < page.getHeight(); y += 4) {
                    int c = page.getPixel(x, y);
                    // A green within 7 of 120 and a blue within 7 of 200 select only pixels
                    // painted for a photo, whatever their red.
                    if (Math.abs(Color.green(c) - 120) < 8 && Math.abs(Color.blue(c) - 200) < 8) {
                        // Shifting right by 3 keeps the top five bits of red as a bucket from 0 to
                        // 31; for example, red 83 falls into bucket 10.
                        reds[Color.red(c) >> 3]++;
                    }
                }
            }
            int most = 0;
            // With most starting at 0 and the loop starting at 1, bucket 0 wins only when no other
            // bucket has more samples.
            for (int red = 1; red < reds.length; red++) {
                if (reds[red] > reds[most]) {
                    most = red;
                }
            }
            // For example, a 400x600 page of 240000 pixels needs at least 1500 samples in the top
            // bucket, because 1500 * 16 * 10 = 240000.
            boolean shown = reds[most] * 16 * 10 >= page.getWidth() * page.getHeight();
            // Called before the early return, so every page bitmap that is fetched is handed to
            // GGlide.putBitmap.
            GGlide.putBitmap(page);
            if (!shown) {
                // A page without a photo makes the whole result null, which keeps the callers'
                // waitUntil polling.
                return null;
            }
            photos.add(most);
        }
        return photos;
    }

    /**
     * One title per page, in page order, so a list comparison also checks that the order is
     * unchanged.
     */
    private static List<String> titles(TemplateHelper helper) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < helper.getPageCount(); i++) {
            titles.add(helper.getTitleOfPage(i));
        }
        return titles;
    }

    /** A quick swipe from left to right over the view. */
    private static void back(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Starts at a tenth of the width and moves 400 px to the right within 20 ms, which is fast
        // enough to be a turn back.
        float left = view.getWidth() * 0.1f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, left + 200, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, left + 400, y, 0));
    }

    /** A quick swipe from right to left over the view. */
    private static void fling(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Starts at nine tenths of the width and moves 400 px to the left within 20 ms, which
        // turns one spread forward.
        float right = view.getWidth() * 0.9f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, right - 200, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, right - 400, y, 0));
    }
}
