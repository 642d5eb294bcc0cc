/*
 * Tests photo picking for a work, from the device's photos through to the next screen. Each test
 * starts the backend and waits for the bundled catalogue, then puts generated photos on the device
 * with DevicePhotos. It opens SelectPhotoActivity1 through open(), which builds goods, template
 * and work extras from the database. Cells are found with photoViews and photo, which match on the
 * photo's file path. The checks are on toasts, title text, getCurrentPage (the count of selected
 * photos) and the intent each screen records as started.
 */
package io.galvafen.telnetia.ui.activity.goods;

import static io.galvafen.telnetia.ui.service.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import io.galvafen.library.Config;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.Backend;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dao.GoodsDao;
import io.galvafen.telnetia.dao.TemplateDao;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.event.photo.SelectedPhotoEvent;
import io.galvafen.telnetia.ui.activity.calendar.CalendarHCurlActivity;
import io.galvafen.telnetia.ui.activity.card.CardVActivity;
import io.galvafen.telnetia.ui.activity.purchase.OrderInfoActivity;
import io.galvafen.telnetia.ui.activity.work.ShowPhotosActivity;
import io.galvafen.telnetia.ui.fragment.Member;
import io.galvafen.telnetia.ui.service.UploadWorkService;
import io.galvafen.telnetia.ui.widget.PhotoView;

/**
 * Picking the device's photos for a work (SelectPhotoActivity1 with its two tabs): the template's
 * photo count limits with the screen's own messages, the goods' photo quality and (prints) ratio,
 * one photo seen big, one photo replaced, and the way on to the editor or, for prints, the print
 * list.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectPhotoActivity1Test {

    /**
     * This runs before every test, because each test reads goods and templates from the database.
     */
    @Before
    public void startBackend() {
        // The backend is started first, and only then is the catalogue import awaited.
        Backend.start();
        waitForTheBundledCatalogue();
    }

    /**
     * The start-up import of the bundled goods, templates and soups (HardCodedJson2DB) holds the
     * database in a transaction while it waits for image downloads that end on the main looper:
     * the test touches the database only after it (it marks its end in hardcode_version_code).
     */
    static void waitForTheBundledCatalogue() {
        // The setting stays at 0 until the import ends, so a value above 0 means the database is
        // free.
        waitFor("the bundled goods and templates", () -> Config.getInt("hardcode_version_code") > 0);
    }

    @Test
    public void twelvePhotosOfTheCalendarOpenItsEditor() throws Exception {
        // 1200 x 900 is 4:3 and is large enough for the goods used here.
        List<File> files = DevicePhotos.give(12, 1200, 900);
        SelectPhotoActivity1 activity = open("359");
        for (File file : files) {
            photo(activity, file).performClick();
        }
        // After twelve taps, twelve photos are selected.
        assertEquals(12, activity.getCurrentPage());
        // Calendar 359 takes exactly 12 photos, so next is accepted here.
        next(activity);

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarHCurlActivity.class.getName(), editor.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<UserPhoto> photos = (List<UserPhoto>) editor.getSerializableExtra("param_photos");
        assertEquals(12, photos.size());
        // oldest first
        assertEquals(files.get(0).getPath(), photos.get(0).getPath());
        assertEquals(files.get(11).getPath(), photos.get(11).getPath());
    }

    @Test
    public void anAlbumShowsItsPhotosWhichGoOnToTheEditor() throws Exception {
        // Both photos sit in one temporary folder, so the album tab lists a single album.
        List<File> files = DevicePhotos.give(2, 1200, 900);
        SelectPhotoActivity1 activity = open("361");
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        final ListView albums = (ListView) activity.findViewById(R.id.list_view2);
        waitFor("the album", () -> albums.getAdapter().getCount() == 1);
        shadowOf(albums).performItemClick(0);

        SelectFolderPhotoActivity album = Member.opened(activity, SelectFolderPhotoActivity.class);
        final GridView grid = (GridView) album.findViewById(R.id.gv_view);
        // The grid's adapter can be null while the album loads, so it is checked before its count.
        waitFor("the album's photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // A row view is built from the adapter for position 1, as the grid would lay it out.
        PhotoView cell = (PhotoView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_fphoto_show);
        // The test only checks that the cell shows one of the given files, not which one.
        assertTrue(files.contains(new File(cell.getImageUrl())));
        cell.performClick();
        // The next button ignores a tap within a second of the previous one, so the clock is moved
        // past that window.
        ShadowSystemClock.advanceBy(1100, TimeUnit.MILLISECONDS);
        album.findViewById(R.id.action_next).performClick();

        Intent editor = shadowOf(album).getNextStartedActivity();
        // Card 361 goes on to the vertical card editor.
        assertEquals(CardVActivity.class.getName(), editor.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<UserPhoto> photos = (List<UserPhoto>) editor.getSerializableExtra("param_photos");
        assertEquals(cell.getImageUrl(), photos.get(0).getPath());
    }

    @Test
    public void photoCountLimitsHoldWithTheScreensMessages() throws Exception {
        // Twelve photos are enough for both the card and the calendar checks below.
        List<File> files = DevicePhotos.give(12, 1200, 900);

        // card 361: 1 to 2 photos
        SelectPhotoActivity1 card = open("361");
        // With nothing selected, the title shows only the allowed range.
        assertEquals("可选1-2张", text(card, R.id.tv_title));
        next(card);
        // Next with no photo selected is refused with a toast, and no screen starts.
        assertEquals("至少选择1张", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(card).getNextStartedActivity());
        photo(card, files.get(0)).performClick();
        photo(card, files.get(1)).performClick();
        assertEquals("已选2张/可选1-2张", text(card, R.id.tv_title));
        // A third photo would exceed card 361's maximum of 2, so it is refused.
        photo(card, files.get(2)).performClick();
        assertEquals("所选照片张数已经超过最大照片张数", ShadowToast.getTextOfLatestToast());
        // The count stays at 2 and the refused cell is not marked.
        assertEquals(2, card.getCurrentPage());
        assertFalse(photo(card, files.get(2)).isSelected());
        // a selected photo can still be taken off at the limit
        photo(card, files.get(1)).performClick();
        assertEquals(1, card.getCurrentPage());

        // calendar 359: exactly 12 photos
        SelectPhotoActivity1 calendar = open("359");
        assertEquals("可选12张", text(calendar, R.id.tv_title));
        // Only 11 of the 12 photos are tapped, one short of the calendar's exact count.
        for (File file : files.subList(0, 11)) {
            photo(calendar, file).performClick();
        }
        next(calendar);
        // the code drops only the last two characters of "12 或 "
        assertEquals("只能选择 12  张", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(calendar).getNextStartedActivity());
    }

    @Test
    public void photosUnderTheGoodsMinimumOrOfAnotherRatioAreRefused() throws Exception {
        // The sizes are 700 x 500 (refused for quality), 1000 x 1000 (1:1, refused for its ratio)
        // and 1600 x 900 (16:9, taken with a warning).
        List<File> files = DevicePhotos.give(Arrays.asList(new int[]{700, 500}, new int[]{1000, 1000}, new int[]{1600, 900}));
        SelectPhotoActivity1 prints = open("363");
        photo(prints, files.get(0)).performClick();
        assertEquals("所选照片质量未达标", ShadowToast.getTextOfLatestToast());
        photo(prints, files.get(1)).performClick();
        assertEquals("照片比例不符合4:3/3:4", ShadowToast.getTextOfLatestToast());
        // Both refusals leave the selection empty.
        assertEquals(0, prints.getCurrentPage());
        // 16:9 is taken, with a warning
        photo(prints, files.get(2)).performClick();
        assertEquals("比例16:9的照片会出现两边留白，影响最终效果", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prints.getCurrentPage());
    }

    @Test
    public void printsGoToThePrintListThenSaveOrBuy() throws Exception {
        // Saving to the cart below runs for a logged-in member.
        Member.logInNew("prints");
        List<File> files = DevicePhotos.give(3, 1200, 900);
        SelectPhotoActivity1 activity = open("363");
        for (File file : files) {
            photo(activity, file).performClick();
        }
        next(activity);

        ShowPhotosActivity list = Member.opened(activity, ShowPhotosActivity.class);
        // The title shows 3 selected out of the prints' range of 1 to 200.
        assertEquals("照片冲印 (3/1-200)", text(list, R.id.tv_title));
        Work work = (Work) list.getIntent().getSerializableExtra("param_work");
        // the app's service that keeps and uploads the works (AppContext starts it on a device)
        Robolectric.buildService(UploadWorkService.class).create().startCommand(0, 1);
        list.findViewById(R.id.action_photo_save).performClick();
        // Saving shows the cart dialog and stores the work under the same local id.
        assertEquals("成功保存到购物车，接下来？", text(ShadowDialog.getLatestDialog(), R.id.tv_dialog3_message));
        Work saved = new WorkDao().getWorkByLocalId(work.getLocalId());
        assertNotNull("the work in the cart", saved);
        // The stored work keeps the three selected photos.
        assertEquals(3, saved.getWorkPhotos());

        list.findViewById(R.id.action_buy).performClick();
        // Buy from the same list goes on to the order screen.
        assertEquals(OrderInfoActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPhotoIsSeenBig() throws Exception {
        List<File> files = DevicePhotos.give(1, 1200, 900);
        SelectPhotoActivity1 activity = open("361");
        // Tapping the cell's bottom bar opens the big view instead of selecting the photo.
        photo(activity, files.get(0)).findViewById(R.id.ll_bottom).performClick();
        ShowBigPhotoActivity big = Member.opened(activity, ShowBigPhotoActivity.class);
        // The big view receives the tapped photo's path.
        assertEquals(files.get(0).getPath(), big.getIntent().getStringExtra(ShowBigPhotoActivity.photoPathName));
        big.findViewById(R.id.iv_big_photo).performClick();
        assertTrue(big.isFinishing());
        // Seeing a photo big does not select it.
        assertEquals(0, activity.getCurrentPage());
    }

    @Test
    public void aPhotoOfTheWorkIsReplacedByTheOneTapped() throws Exception {
        List<File> files = DevicePhotos.give(2, 1200, 900);
        Goods goods = new GoodsDao().getGoodsById("361");
        Template template = new TemplateDao().getItemsByGoodsId("361").get(0);
        // Replacing works from the template helper's state, so the helper is set up here with an
        // empty photo list instead of intent extras.
        AppContext.me().initTemplateHelper(goods, template, work("361", template), new ArrayList<UserPhoto>());
        // Events posted on the bus are collected here so the test can check which picture was
        // replaced and by what.
        final List<SelectedPhotoEvent> replaced = new ArrayList<SelectedPhotoEvent>();
        Object receiver = new Object() {
            @Subscribe
            public void on(SelectedPhotoEvent event) {
                replaced.add(event);
            }
        };
        // The receiver is registered before the tap, and the finally block unregisters it so a
        // failed assertion does not leave it on the shared bus.
        BusProvider.getInstance().register(receiver);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPhotoActivity1.class);
            // The intent carries only the id of the picture to replace, with no goods, work or
            // template.
            intent.putExtra("param_pic_uuid", "picture-7");
            final SelectPhotoActivity1 activity = Robolectric.buildActivity(SelectPhotoActivity1.class, intent).setup().visible().get();
            waitFor("the photos on the screen", () -> photoViews(activity).size() == 2);
            // In replace mode the next button is hidden, because one tap ends the choice.
            assertEquals(View.GONE, activity.findViewById(R.id.action_next).getVisibility());
            photo(activity, files.get(1)).performClick();
            // A single tap posts exactly one event, carrying the picture id from the intent and
            // the tapped photo's path.
            assertEquals(1, replaced.size());
            assertEquals("picture-7", replaced.get(0).getId());
            assertEquals(files.get(1).getPath(), replaced.get(0).getUserPhoto().getPath());
            // After posting, the screen finishes itself.
            assertTrue(activity.isFinishing());
        } finally {
            BusProvider.getInstance().unregister(receiver);
        }
    }

    private static SelectPhotoActivity1 open(String goodsId) {
        Goods goods = new GoodsDao().getGoodsById(goodsId);
        // The first template listed for the goods is used, as in the tests of the goods details
        // screen.
        Template template = new TemplateDao().getItemsByGoodsId(goodsId).get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPhotoActivity1.class);
        intent.putExtra("param_goods", goods);
        intent.putExtra("param_work", work(goodsId, template));
        intent.putExtra("param_template", template);
        // visible() attaches the views, so cells can be clicked and their visibility checked.
        final SelectPhotoActivity1 activity = Robolectric.buildActivity(SelectPhotoActivity1.class, intent).setup().visible().get();
        // open returns only once every photo found by the scan has a cell on the screen.
        waitFor("the photos on the screen", () -> photoViews(activity).size() == AppContext.me().getSysImageInfoList().size());
        return activity;
    }

    private static Work work(String goodsId, Template template) {
        Work work = new Work();
        // A random local id keeps each test's work separate in the database, where saved works are
        // looked up by it.
        work.setLocalId(UUID.randomUUID().toString());
        work.setGoodsId(goodsId);
        work.setTemplateId(template.getTemplateId());
        return work;
    }

    /** The next button, a second after any earlier tap (it ignores double taps). */
    private static void next(SelectPhotoActivity1 activity) {
        // A bit over a second clears the button's double-tap guard.
        ShadowSystemClock.advanceBy(1100, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.action_next).performClick();
        // Running the main looper lets the tap's toast or started activity appear before the test
        // checks for them.
        ShadowLooper.idleMainLooper();
    }

    /** The cells of the "all photos" list, each row laid out as the list would. */
    private static List<PhotoView> photoViews(SelectPhotoActivity1 activity) {
        List<PhotoView> views = new ArrayList<PhotoView>();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        // Before the photos load there is no adapter, so an empty list is returned and the
        // callers' waits keep polling.
        if (adapter == null) {
            return views;
        }
        for (int row = 0; row < adapter.getCount(); row++) {
            View view = adapter.getView(row, null, list);
            // Each row holds up to three cells; cells that are not visible are left out, so the
            // count matches the photos shown.
            for (int id : new int[]{R.id.iv_1, R.id.iv_2, R.id.iv_3}) {
                PhotoView cell = (PhotoView) view.findViewById(id);
                if (cell.getVisibility() == View.VISIBLE) {
                    views.add(cell);
                }
            }
        }
        return views;
    }

    private static PhotoView photo(SelectPhotoActivity1 activity, File file) {
        for (PhotoView cell : photoViews(activity)) {
            if (file.getPath().equals(cell.getImageUrl())) {
                return cell;
            }
        }
        // fail throws an exception, so the return below it is never reached.
        fail("no cell shows " + file);
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
