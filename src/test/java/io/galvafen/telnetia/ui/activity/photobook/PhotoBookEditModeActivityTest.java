/*
 * Exercises PhotoBookEditModeActivity after opening goods 366 in the curl editor, which prepares
 * the shared TemplateHelper that both the edit screen and the tests read. Each test starts the
 * edit screen with the param_work_page intent that a page tap produces, waits for that page's
 * image, and picks an item from a list. It then taps save and reads the stored work's JSON back
 * through WorkDao. Changes on screen are detected by comparing single pixels before and after: the
 * centre of the background, and the corner of the cover drawn into a fresh bitmap. Native graphics
 * mode draws real pixels, so these comparisons can see colour.
 */
package io.galvafen.telnetia.ui.activity.photobook;

import static io.galvafen.telnetia.ui.activity.common.Editing.element;
import static io.galvafen.telnetia.ui.activity.common.Editing.find;
import static io.galvafen.telnetia.ui.activity.common.Editing.openEditor;
import static io.galvafen.telnetia.ui.activity.common.Editing.settle;
import static io.galvafen.telnetia.ui.activity.common.Editing.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.entity.Cover;
import io.galvafen.telnetia.entity.TemplateBg;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.ui.widget.element.EBackgroundView;
import io.galvafen.telnetia.ui.widget.element.EFrameView;

/**
 * The photo book's page editor (goods 366): a background picked from the goods' bundled backgrounds
 * shows on the inner pages, not on the cover, and is kept in the work; a cover picked from the rail
 * puts its frame and mask on the cover's photo, and they are kept in the work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBookEditModeActivityTest {

    @Test
    public void pickedBackgroundShowsOnTheInnerPagesAndIsKeptInTheWork() throws Exception {
        PhotoBookCurlActivity book = openEditor(PhotoBookCurlActivity.class, "366", 10);
        // What a tap on the second inner page starts.
        Intent edit = new Intent(book, PhotoBookEditModeActivity.class).putExtra("param_work_page", 3);
        PhotoBookEditModeActivity editMode = Robolectric.buildActivity(PhotoBookEditModeActivity.class, edit).setup().get();
        final TemplateHelper helper = AppContext.me().getTemplateHelper();
        // find digs the background element out of the view that the helper built for page 3.
        final EBackgroundView page = find(helper.getPageViewByPosition(3), EBackgroundView.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.getDrawable() instanceof BitmapDrawable;
            }
        });
        // The bitmap object is kept so that the wait below can detect its replacement by
        // reference.
        final Bitmap before = ((BitmapDrawable) page.getDrawable()).getBitmap();

        // The template's own background first, then the two of soup_366.json.
        ListView backgrounds = (ListView) editMode.findViewById(R.id.lv_background);
        assertEquals(View.VISIBLE, backgrounds.getVisibility());
        // The template's own background plus the two listed in the goods file make 3; index 2 is
        // the last of them.
        assertEquals(3, backgrounds.getAdapter().getCount());
        TemplateBg picked = (TemplateBg) backgrounds.getAdapter().getItem(2);
        assertEquals("http://img3.photohost.example/catalogue/600x600/book_bg_2.jpg", picked.getBgTemplateUrl());
        // Clicks the row built for position 2, passing 2 as both the position and the id.
        backgrounds.performItemClick(backgrounds.getAdapter().getView(2, null, backgrounds), 2, 2);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This is a reference check that only ends the wait once a new bitmap is set;
                // whether its content differs is checked by the centre pixel below.
                return ((BitmapDrawable) page.getDrawable()).getBitmap() != before;
            }
        });
        settle(1);
        Bitmap after = ((BitmapDrawable) page.getDrawable()).getBitmap();
        // The picked picture, not the template's, is drawn on the page.
        assertNotEquals(pixel(before), pixel(after));

        // Saving writes the work to the database, where "inpage" holds one array of elements for
        // each inner page.
        editMode.findViewById(R.id.tv_save).performClick();
        settle(1);
        Work work = helper.getWork();
        JSONObject kept = new JSONObject(new WorkDao().getWorkByLocalId(work.getLocalId()).getContent());
        JSONArray inner = kept.getJSONArray("inpage");
        // Every inner page must carry both the display url and the print url of the picked
        // background.
        for (int i = 0; i < inner.length(); i++) {
            JSONObject background = background(inner.getJSONArray(i));
            assertEquals(picked.getBgTemplateUrl(), background.getString("url"));
            assertEquals(picked.getBgTemplateAirUrl(), background.getString("printUrl"));
        }
        // The cover's own background is unchanged, which shows that the pick did not reach the
        // cover.
        assertEquals("http://img3.photohost.example/catalogue/1200x600/book_cover.jpg",
                background(kept.getJSONArray("cover").getJSONArray(0)).getString("url"));
    }

    @Test
    public void coverPickedFromTheRailFramesTheCoverPhotoAndIsKeptInTheWork() throws Exception {
        PhotoBookCurlActivity book = openEditor(PhotoBookCurlActivity.class, "366", 10);
        // Page 0 is the cover, so the rail of covers is what the edit screen offers.
        Intent edit = new Intent(book, PhotoBookEditModeActivity.class).putExtra("param_work_page", 0);
        PhotoBookEditModeActivity editMode = Robolectric.buildActivity(PhotoBookEditModeActivity.class, edit).setup().get();
        TemplateHelper helper = AppContext.me().getTemplateHelper();
        final EFrameView cover = find(helper.getPageViewByPosition(0), EFrameView.class);
        final ImageView photo = find(cover, ImageView.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photo.getDrawable() instanceof BitmapDrawable;
            }
        });
        // Settles after the photo loads, so the corner is sampled from the fully drawn cover.
        settle(1);
        // The template's own cover masks nothing: its photo fills the frame.
        final int before = corner(cover);

        // The other cover of good_template_366.json, the one not used by default.
        ListView rail = (ListView) editMode.findViewById(R.id.lv_rail);
        assertEquals(View.VISIBLE, rail.getVisibility());
        // Only one cover is offered: the template's other cover, because the default one is
        // already in use.
        assertEquals(1, rail.getAdapter().getCount());
        assertEquals("http://img3.photohost.example/catalogue/200x100/book_cover_framed.jpg",
                ((Cover) rail.getAdapter().getItem(0)).getScriptSetting());
        // The click goes to the rly_rail view inside a row built by getView, which triggers that
        // row's own click handling rather than an item click on the list.
        rail.getAdapter().getView(0, null, rail).findViewById(R.id.rly_rail).performClick();
        String mask = "http://img3.photohost.example/catalogue/480x480/book_mask_framed.png";
        String frame = "http://img3.photohost.example/catalogue/480x480/book_frame_framed.jpg";
        // The frame's urls change at once on the click, while the drawn corner changes only later,
        // after the new images load.
        assertEquals(mask, cover.getFrame().getFrameMaskUrl());
        assertEquals(frame, cover.getFrame().getFrameUrl());
        // The new mask is clear at the edge, so the frame shows there instead of the photo.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return corner(cover) != before;
            }
        });

        editMode.findViewById(R.id.tv_save).performClick();
        settle(1);
        // element looks up the saved element that has the cover frame's id in the stored content.
        JSONObject kept = element(new WorkDao().getWorkByLocalId(helper.getWork().getLocalId()).getContent(), cover.getFrame().getId());
        assertEquals(mask, kept.getString("frameMaskUrl"));
        assertEquals(frame, kept.getString("frameUrl"));
    }

    /** The colour the view draws near its top left corner. */
    private static int corner(View view) {
        // A view that has not been laid out has width 0, and Bitmap.createBitmap rejects that
        // size.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // For a 480x480 view this samples the pixel at (24, 24), inside the frame's edge.
        return drawn.getPixel(view.getWidth() / 20, view.getHeight() / 20);
    }

    /** The colour in the middle of the picture. */
    private static int pixel(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Returns the first element whose elementType is "background"; if there is none, it throws an
     * AssertionError, so the test fails with a message.
     */
    private static JSONObject background(JSONArray elements) throws Exception {
        for (int i = 0; i < elements.length(); i++) {
            if ("background".equals(elements.getJSONObject(i).getString("elementType"))) {
                return elements.getJSONObject(i);
            }
        }
        throw new AssertionError("no background on the page");
    }
}
