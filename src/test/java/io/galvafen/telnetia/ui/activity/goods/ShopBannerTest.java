/*
 * Checks the shop page's ad carousel on MainActivity against the backend's catalogue. Clicking a
 * banner must start BannerWebActivity with that banner's title and URL, and swiping the ViewPager
 * must keep two banner views in it. Each test first starts the backend and waits for the
 * catalogue. It then builds a visible MainActivity and waits until the vp_advert pager has
 * children. GoodsDetailsActivityTest.goodsUpdateEnded is called before any assertion.
 */
package io.galvafen.telnetia.ui.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.galvafen.telnetia.Backend;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.ui.activity.BannerWebActivity;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.service.Jobs;

/** The ad banners of the shop page open their page in BannerWebActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShopBannerTest {

    @Before
    public void startBackend() {
        Backend.start();
        SelectPhotoActivity1Test.waitForTheBundledCatalogue();
    }

    @Test
    public void aBannerOpensItsPage() {
        // the stand-in backend's carousel (stubs/server/catalogue.json)
        Map<String, String> carousel = new HashMap<String, String>();
        // Title to URL for each banner the backend may show. The clicked banner is whichever sits
        // first in the pager, so either title is accepted, and the URL must then match that title,
        // an empty one included.
        carousel.put("时光照片书", "http://www.photobook.example/index.php/appshow-show_page-discovery.html");
        carousel.put("新年台历", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final ViewGroup pager = (ViewGroup) main.findViewById(R.id.vp_advert);
        Jobs.waitFor("the ad banners", () -> pager.getChildCount() > 0);
        GoodsDetailsActivityTest.goodsUpdateEnded();

        // Only the first child is clicked, and it must be an ImageView; its click is what starts
        // the web activity.
        assertTrue(pager.getChildAt(0) instanceof ImageView);
        pager.getChildAt(0).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(BannerWebActivity.class.getName(), page.getComponent().getClassName());
        String title = page.getStringExtra("title");
        assertTrue(title, carousel.containsKey(title));
        assertEquals(carousel.get(title), page.getStringExtra("url"));

        // Building BannerWebActivity from the very intent that was started checks the receiving
        // side: the title extra has to reach tv_title.
        BannerWebActivity web = Robolectric.buildActivity(BannerWebActivity.class, page).setup().get();
        assertEquals(title, ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void bothBannersStayInThePagerWhileSwiped() {
        // the backend's carousel has two banners: the pages on both sides of one show the same view
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.vp_advert);
        Jobs.waitFor("the ad banners", () -> pager.getChildCount() > 0);
        GoodsDetailsActivityTest.goodsUpdateEnded();

        int page = pager.getCurrentItem();
        for (int step : new int[]{1, 1, -1, -1}) {
            // page += step runs before setCurrentItem reads it, so a start at page p visits p+1,
            // p+2, p+1 and p, without smooth scrolling. At each of these the pager must hold
            // exactly two children.
            pager.setCurrentItem(page += step, false);
            assertEquals("page " + page, 2, pager.getChildCount());
        }
    }
}
